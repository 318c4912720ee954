// Stand-in for the Google Mobile Ads SDK (play-services-ads): it loads no ads.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    static final String NO_AD = "No ad available: this build has no ad SDK";

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
