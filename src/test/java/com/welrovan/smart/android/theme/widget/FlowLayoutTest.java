/*
 * Checks, under Robolectric, how FlowLayout places five fixed-size children in a 300-pixel-wide
 * box capped at two lines. A later, narrower child moves up to fill a gap on the first line, each
 * line is centred, and a child that fits on neither line is left with zero width.
 */
package com.welrovan.smart.android.theme.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.search.SearchTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tag layout of the trending strip: lines capped, gaps filled, lines centred.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Clears state that search tests leave behind, so this layout test starts the same
        // whatever ran before it.
        SearchTestSupport.resetSearchState();
    }

    @Test
    public void twoCentredLinesWhereALaterNarrowTagFillsTheGap() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        int[] widths = {160, 160, 80, 120, 160};
        for (int width : widths) {
            flow.addView(new View(flow.getContext()), new ViewGroup.MarginLayoutParams(width, 30));
        }
        // The line cap and the compress-and-align pass are set before measure and layout, and the
        // positions asserted below reflect both.
        flow.specifyLines(2);
        flow.relayoutToCompressAndAlign();
        flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 300, flow.getMeasuredHeight());

        // Line one: 160 + 80 (the 80 moves up into the gap), centred: (300 - 240) / 2 = 30.
        assertEquals(30, flow.getChildAt(0).getLeft());
        // 190 = 30 + 160: the 80-wide child sits right after the first child, on the top line (top
        // 0).
        assertEquals(190, flow.getChildAt(2).getLeft());
        assertEquals(0, flow.getChildAt(2).getTop());
        // Line two: 160 + 120, centred: (300 - 280) / 2 = 10.
        assertEquals(10, flow.getChildAt(1).getLeft());
        // 170 = 10 + 160, on the same line as the second child.
        assertEquals(170, flow.getChildAt(3).getLeft());
        assertEquals(flow.getChildAt(1).getTop(), flow.getChildAt(3).getTop());
        // No third line: the last tag gets no room.
        assertEquals(0, flow.getChildAt(4).getWidth());
    }
}
