// Stand-in for Google's User Messaging Platform (consent) SDK: it asks for no consent and loads no ads.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
