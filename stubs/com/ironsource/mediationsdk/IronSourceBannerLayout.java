// Stand-in for the ironSource (LevelPlay) mediation SDK: it loads no ads.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * The size is ignored here, while the ironSource SDK sizes the banner by it.
 */
public class IronSourceBannerLayout extends FrameLayout {
    LevelPlayBannerListener levelPlayBannerListener;
    boolean destroyed = false;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.levelPlayBannerListener = listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
