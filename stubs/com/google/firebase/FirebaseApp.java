// Stands in for com.google.firebase.FirebaseApp (firebase-common): a small replacement written for
// this project. There is no Firebase project or server here.
package com.google.firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * The default Firebase app. It exists only when the app's resources hold the google-services
 * value "google_app_id".
 */
public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static FirebaseApp sDefaultApp;

    private FirebaseApp() {
    }

    /**
     * Makes the default app once and returns it; without "google_app_id" it logs and returns null.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefaultApp != null) return sDefaultApp;
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        if (id == 0 || TextUtils.isEmpty(context.getString(id))) {
            Log.w(TAG, "Default FirebaseApp failed to initialize because no default options were found.");
            return null;
        }
        sDefaultApp = new FirebaseApp();
        return sDefaultApp;
    }
}
