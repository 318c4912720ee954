// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

import java.util.List;

public class NativeAd {
    private NativeAdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setPrivacyPolicyColor(int color) {
    }

    public void setPrivacyPolicyPosition(int position) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Only posts onError to the main looper; the Appnext SDK requests an ad and reports onAdLoaded
     * on success.
     */
    public void loadAd(NativeAdRequest request) {
        final NativeAdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(this, new AppnextError()));
        }
    }

    /**
     * Fixed empty values here, unlike the SDK, which returns the loaded ad's data.
     */
    public String getStoreRating() {
        return "0";
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdDescription() {
        return "";
    }

    public String getCTAText() {
        return "";
    }

    public String getIconURL() {
        return "";
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void downloadAndDisplayImage(Context context, ImageView imageView, String url) {
    }

    public void registerClickableViews(List<View> clickableViews) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
    }

    public void destroy() {
    }
}
