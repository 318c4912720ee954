// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android.utils;

import android.content.Context;

public class TBLSdkDetailsHelper {
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
