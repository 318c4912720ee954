// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android;

public class TBLPublisherInfo {
    public TBLPublisherInfo(String publisherName) {
    }
}
