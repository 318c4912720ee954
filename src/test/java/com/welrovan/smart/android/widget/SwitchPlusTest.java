/*
 * Checks under Robolectric that SwitchPlus tints its thumb and track through MULTIPLY colour
 * filters that follow the checked state. When checked, both take 0xff4CAF50; when unchecked, the
 * thumb takes 0xffececec over a 0xff000000 track.
 */
package com.welrovan.smart.android.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchPlusTest {

    @Before
    public void setUp() {
        com.welrovan.smart.android.screenlock.LockTestSupport.reset();
    }

    @Test
    public void checkedIsGreenAndUncheckedAGreyThumbOnABlackTrack() {
        SwitchPlus switchPlus = new SwitchPlus(RuntimeEnvironment.getApplication());
        // Plain white drawables are installed so that the filter alone gives the colour, and the
        // asserts read the filter back from the drawables the switch holds.
        switchPlus.setThumbDrawable(new ColorDrawable(Color.WHITE));
        switchPlus.setTrackDrawable(new ColorDrawable(Color.WHITE));
        switchPlus.setChecked(true);
        assertEquals(new PorterDuffColorFilter(0xff4CAF50, PorterDuff.Mode.MULTIPLY), switchPlus.getThumbDrawable().getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xff4CAF50, PorterDuff.Mode.MULTIPLY), switchPlus.getTrackDrawable().getColorFilter());
        // Unchecking must replace both filters, so this also checks that a later state change
        // re-tints and not only the first one.
        switchPlus.setChecked(false);
        assertEquals(new PorterDuffColorFilter(0xffececec, PorterDuff.Mode.MULTIPLY), switchPlus.getThumbDrawable().getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY), switchPlus.getTrackDrawable().getColorFilter());
    }
}
