/*
 * Passes the network check straight through to RequestServiceImpl for the news code.
 */
package com.welrovan.smart.android.news.api;

import android.content.Context;

import com.welrovan.smart.android.theme.api.RequestServiceImpl;

public class MobiTechInterface {

    public static boolean isNetworkAvailable(Context context) {
        return RequestServiceImpl.isNetworkAvailable(context);
    }
}
