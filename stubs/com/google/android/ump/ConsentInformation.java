// Stand-in for Google's User Messaging Platform (consent) SDK: it asks for no consent and loads no ads.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * requestConsentInfoUpdate always posts a failure and canRequestAds always gives false, unlike the
 * User Messaging Platform SDK.
 */
public class ConsentInformation {
    static final String CANNOT_ASK = "Consent cannot be asked here: this build has no consent SDK";

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentInfoUpdateFailure(new FormError(1, CANNOT_ASK)));
    }

    public boolean canRequestAds() {
        return false;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
