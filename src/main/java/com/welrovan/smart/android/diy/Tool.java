package com.welrovan.smart.android.diy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

/**
 * Small unit and device helpers.
 */
public class Tool {

    public static int dp2px(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Height of the navigation bar: the part of the real display that the app window does not get
     * at the bottom. 0 when there is none (e.g. gesture navigation hides it or the device has keys).
     */
    public static int getNavigationHeight(Context context, WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        if (realSize.y > size.y) {
            Resources res = context.getResources();
            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : realSize.y - size.y;
        }
        return 0;
    }

    public static int getNavigationHeight(Activity activity) {
        return getNavigationHeight(activity, activity.getWindowManager());
    }
}
