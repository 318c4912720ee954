package com.welrovan.smart.android;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * A workspace icon: the icon above its label. The tag holds the ShortcutInfo it shows.
 */
public class BubbleTextView extends TextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the icon at the base size times the user's icon size modifier; the label is left
     * empty when the desktop hides labels.
     */
    public void applyFromShortcutInfo(ShortcutInfo info, IconCache iconCache) {
        Drawable icon = new BitmapDrawable(getResources(), info.getIcon(iconCache));
        int size = (int) (getResources().getDimensionPixelSize(R.dimen.app_icon_size) * AppSettings.get().getIconSizeModifier());
        icon.setBounds(0, 0, size, size);
        setCompoundDrawables(null, icon, null, null);
        setText(AppSettings.get().isDesktopShowLabel() ? info.title : null);
        Typeface typeface = ThemeHelper.get().getTypeface();
        if (typeface != null) {
            setTypeface(typeface);
        }
        setTag(info);
    }
}
