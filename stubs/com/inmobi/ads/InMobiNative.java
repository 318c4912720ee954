// Stand-in for the InMobi SDK: it loads no ads.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

/**
 * Unlike the InMobi SDK, load only posts a no-fill failure, and the getters give empty text, a
 * zero rating and a null view.
 */
public class InMobiNative {
    private final NativeAdEventListener listener;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL)));
    }

    public boolean isReady() {
        return false;
    }

    public float getAdRating() {
        return 0;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getAdCtaText() {
        return "";
    }

    public String getAdIconUrl() {
        return "";
    }

    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int viewWidthInPixels) {
        return null;
    }

    public void reportAdClickAndOpenLandingPage() {
    }

    public void destroy() {
    }
}
