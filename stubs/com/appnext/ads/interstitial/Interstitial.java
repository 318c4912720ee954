// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;

public class Interstitial {
    public Interstitial(Context context, String placementId) {
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
    }

    public void setOrientation(String orientation) {
    }

    public void setBackButtonCanClose(boolean backButtonCanClose) {
    }

    public void loadAd() {
    }

    /**
     * Always false in this stub; the Appnext SDK reports whether an ad loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }

    public void destroy() {
    }
}
