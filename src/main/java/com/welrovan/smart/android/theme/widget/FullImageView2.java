package com.welrovan.smart.android.theme.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The full-screen pager's screenshot view for themes whose screens have their own ratio.
 */
public class FullImageView2 extends FullImageView {

    public FullImageView2(Context context) {
        super(context);
    }

    public FullImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
