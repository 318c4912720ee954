// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {
    private BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
    }

    public void setBannerSize(BannerSize bannerSize) {
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Posts onError to the main looper without requesting anything, unlike Appnext, which fetches
     * a banner.
     */
    public void loadAd(BannerAdRequest request) {
        final BannerListener listener = bannerListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AppnextError()));
        }
    }

    public void destroy() {
    }
}
