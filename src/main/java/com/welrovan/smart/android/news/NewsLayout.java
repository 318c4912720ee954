package com.welrovan.smart.android.news;

import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;

/**
 * The news feed page. Its Taboola content needs the SDK initialised once per process.
 */
public class NewsLayout {
    private static final String TABOOLA_PUBLISHER = "YOUR_TABOOLA_PUBLISHER_ID";

    public static void initTaboola() {
        Taboola.init(new TBLPublisherInfo(TABOOLA_PUBLISHER));
    }
}
