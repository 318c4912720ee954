// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.core;

public class AppnextError {
    public static final String NO_ADS = "No ads: this build has no ad SDK";

    public String getErrorMessage() {
        return NO_ADS;
    }
}
