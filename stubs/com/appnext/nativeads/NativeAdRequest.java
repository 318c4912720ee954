// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.nativeads;

public class NativeAdRequest {
    public enum CachingPolicy {
        STATIC_ONLY
    }

    public enum CreativeType {
        STATIC_ONLY
    }

    public NativeAdRequest setCachingPolicy(CachingPolicy cachingPolicy) {
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType creativeType) {
        return this;
    }
}
