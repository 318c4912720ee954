// Stand-in for the Appnext SDK: it loads no ads.
package com.appnext.base;

import android.content.Context;

public class Appnext {
    public static void init(Context context) {
    }
}
