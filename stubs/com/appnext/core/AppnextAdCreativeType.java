// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.core;

public enum AppnextAdCreativeType {
}
