/*
 * Runs the User Messaging Platform consent flow for an activity and reports through the callback
 * whether ads may be requested. It refreshes consent info and shows the form if required. When ads
 * are allowed, it starts the app's Mobile Ads SDK via consentGranted. The static callbackDone
 * flag, reset on each call, keeps the form result, the update error and the immediate
 * canRequestAds check from reporting twice; the outer exception handler reports without checking
 * it.
 */
package com.welrovan.smart.android.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.welrovan.smart.android.LauncherApplication;

public class ConsentHelper {
    private static boolean callbackDone = false;
    public static void initConsentForm(Activity activity, ConsentInitializationCallback callback) {
        // Before Lollipop the flow is skipped and success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback.onConsentSuccess(true);
            return;
        }
        try {
            // Reset on each call; because it is static, a second call made before the first
            // finishes shares the same flag.
            callbackDone = false;
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                formError -> {
                                    try {
                                        if (formError != null) {
                                            Log.e("TAG", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                                        }
                                        if (callbackDone) {
                                            return;
                                        }
                                        callbackDone = true;
                                        // Success depends only on what the consent information
                                        // allows after the form step; a form error alone is logged
                                        // and does not cause failure.
                                        if (consentInformation.canRequestAds()) {
                                            consentGranted(activity);
                                            callback.onConsentSuccess(true);
                                        } else {
                                            callback.onConsentSuccess(false);
                                        }
                                    } catch (Exception e) {
                                        callback.onConsentSuccess(false);
                                    }
                                }
                        );
                    },
                    requestConsentError -> {
                        Log.w("TAG", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                        if (callbackDone) {
                            return;
                        }
                        callbackDone = true;
                        callback.onConsentSuccess(false);
                    }
            );
            // Checked right after the update request is started, so consent the SDK already holds
            // reports success without waiting. The later callbacks then return early because
            // callbackDone is set.
            if (consentInformation.canRequestAds()) {
                if (callbackDone) {
                    return;
                }
                callbackDone = true;
                Log.e("ConsentHelper", "canRequestAds");
                consentGranted(activity);
                callback.onConsentSuccess(true);
            }
        } catch (Exception e) {
            callback.onConsentSuccess(false);
            callbackDone = true;
        }
    }

    /**
     * Exceptions are swallowed, so a failed SDK start does not stop the success report that
     * follows.
     */
    private static void consentGranted(Activity activity) {
        try {
            Application application = activity.getApplication();
            if (application instanceof LauncherApplication) {
                ((LauncherApplication)application).initializeMobileAdsSdk();
            }
        } catch (Exception e) {}
    }

    public interface ConsentInitializationCallback {
        void onConsentSuccess(boolean success);
    }
}
