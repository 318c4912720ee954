// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android.listeners;

public abstract class TBLClassicListener {
    public void onAdReceiveFail(String error) {
    }

    public void onTaboolaWidgetOnTop() {
    }

    public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean isOrganic, String customData) {
        return true;
    }
}
