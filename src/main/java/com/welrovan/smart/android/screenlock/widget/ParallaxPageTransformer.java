package com.welrovan.smart.android.screenlock.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves each page's content at half the swipe speed, so it lags behind the page edge, and fades it
 * out as it leaves.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setTranslationX(0);
            page.setAlpha(1);
            return;
        }
        page.setTranslationX(-position * page.getWidth() / 2f);
        page.setAlpha(1 - Math.abs(position));
    }
}
