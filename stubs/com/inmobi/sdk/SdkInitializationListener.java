// Stand-in for the InMobi SDK: it loads no ads.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
