package com.welrovan.smart.android;

/**
 * Build constants of the app. The InMobi placement ids are longs, as the InMobi ad classes take
 * them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.welrovan.smart.android";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    // Must equal the manifest versionName and R.string.version_name.
    public static final String VERSION_NAME = "1.0";

    // InMobi placements: themes interstitial, settings interstitial, banners and native.
    public static final long PLACEMENT_ID = 0L;
    public static final long PLACEMENT_ID_SETTING = 0L;
    public static final long PLACEMENT_ID_BANNER = 0L;
    public static final long PLACEMENT_ID_NATIVE = 0L;
}
