// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android;

public class Taboola {
    public static void init(TBLPublisherInfo publisherInfo) {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage();
    }
}
