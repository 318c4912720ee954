// Stand-in for the ironSource (LevelPlay) mediation SDK: it loads no ads.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize SMART = new ISBannerSize();
}
