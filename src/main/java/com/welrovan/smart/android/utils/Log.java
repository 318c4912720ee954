package com.welrovan.smart.android.utils;

/**
 * App logger: tag, method and message go to the platform log as "method: message".
 */
public class Log {
    private static final String CRASH_TAG = "CMM_crash";

    public static void v(String tag, String method, String msg) {
        android.util.Log.v(tag, method + ": " + msg);
    }

    public static void i(String tag, String method, String msg) {
        android.util.Log.i(tag, method + ": " + msg);
    }

    /**
     * Writes a crash report to the platform log, so it can still be read when the upload fails.
     */
    public static void sendCrash(String report) {
        android.util.Log.e(CRASH_TAG, report);
    }
}
