// Stands in for com.android.gallery3d.common.Utils of the Android Gallery sources: a small
// replacement written for this project.
package com.android.gallery3d.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Closes the stream if there is one; a failing close is logged, not thrown.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException t) {
            Log.w(TAG, "close fail", t);
        }
    }
}
