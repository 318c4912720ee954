// Stands in for Utils of the coverflow library (me.crosswall.lib:coverflow): a small replacement
// written for this project.
package me.crosswall.lib.coverflow.core;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /**
     * Converts density-independent pixels to whole pixels, e.g. 160 dp to 320 px at density 2.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }
}
