// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
