// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.banners;

public enum BannerSize {
    BANNER
}
