// Stand-in for the Taboola SDK: it loads no ads or content.
package com.taboola.android;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicPage {
    public TBLClassicUnit addUnitToPage(TBLClassicUnit unit, String placementName, String mode, int placementType, TBLClassicListener listener) {
        unit.listener = listener;
        return unit;
    }
}
