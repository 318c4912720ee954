// Stand-in for the InMobi SDK: it loads no ads.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

public abstract class BannerAdEventListener {
    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
    }
}
