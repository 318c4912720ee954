// Stand-in for the InMobi SDK: it loads no ads.
package com.inmobi.ads;

public class AdMetaInfo {
}
