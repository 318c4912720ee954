/*
 * Turns each Firebase Cloud Messaging push into one system notification. onMessageReceived fills
 * the two Bitmap fields from the data payload's "imgurl" and "imgicon" URLs, using Glide first and
 * getBitmapfromUrl as the fallback. When "theme_package" is present, it looks the theme up through
 * ThemeUtils and, on a network thread, fills any image still missing from the theme's own promo
 * and icon URLs before posting. sendNotification builds the notification, which opens
 * ThemesActivity with the theme JSON or Launcher when there is none. onNewToken keeps the latest
 * registration token in private shared preferences.
 */
package com.welrovan.smart.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.ui.ThemesActivity;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MessagingService";
    /**
     * bitmap is the banner shown in the expanded layout and icon is the large icon; they are
     * fields so the anonymous reader and its lambda can fill them later, and sendNotification
     * reads bitmap as well.
     */
    private Bitmap bitmap, icon;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is stored under the key "token"; apply() writes in the background and
        // overwrites any earlier token.
        SharedPreferences preferences = getSharedPreferences("GameZop", Context.MODE_PRIVATE);
        preferences.edit().putString("token", s).apply();
    }

    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Images of an earlier message do not carry over to this one.
        bitmap = null;
        icon = null;
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        // The banner is requested at the full screen width and half that height, so a 1080 px wide
        // screen gives 1080x540; get() blocks until Glide finishes or throws.
        if (remoteMessage.getData().containsKey("imgurl")) {
            String url = remoteMessage.getData().get("imgurl");
            try {
                int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                int height = width / 2;
                bitmap = Glide.with(getApplicationContext()).asBitmap().load(url).into(width, height).get();
            } catch (Exception e) {
                // If Glide throws, a plain HTTP download is tried, which yields null on failure,
                // so bitmap may stay null.
                bitmap = getBitmapfromUrl(url);
                e.printStackTrace();
            }
        }
        if (remoteMessage.getData().containsKey("imgicon")) {
            String url = remoteMessage.getData().get("imgicon");
            try {
                // The icon is always fetched at a fixed 96x96 pixels.
                int width = 96;
                int height = 96;
                icon = Glide.with(getApplicationContext()).asBitmap().load(url).into(width, height).get();
            } catch (Exception e) {
                icon = getBitmapfromUrl(url);
                e.printStackTrace();
            }
        }
        String theme_package = null;

        if (remoteMessage.getData().containsKey("theme_package")) {
            theme_package = remoteMessage.getData().get("theme_package");
        }


        // Check if message contains a notification payload.
        String title = null, message = null;
        // The notification payload's title and body win; without it the title is the app name, and
        // the body is a fixed prompt only when a theme is named, otherwise an empty string.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        } else {
            title = getResources().getString(R.string.application_name);
            message = theme_package != null ? "Did you check new Theme" : "";
        }
        // Effectively final copies, so the anonymous reader and lambda can capture them.
        String finalTitle = title;
        String finalMessage = message;
        if (theme_package!=null){
            // Nothing is posted when the lookup gives a null theme, since the reader only acts on
            // a non-null one.
            ThemeUtils.get().getThemeByPackage(getApplicationContext(), theme_package, new ThemeUtils.ThemeReader() {
                @Override
                public void onTheme(ThemeEntity theme) {
                    if (theme != null) {
                        // The reader runs on the main thread, where Glide cannot block for the
                        // images.
                        AppExecutors.INSTANCE.executeOnNetworkThread(() -> {
                            // Images from the payload take priority; the theme's promo and icon
                            // only fill gaps, and only when their value starts with "http", which
                            // also matches https.
                            if (bitmap == null && theme.getPromo().startsWith("http")) {
                                try {
                                    int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                                    int height = width / 2;
                                    bitmap = Glide.with(getApplicationContext()).asBitmap().load(theme.getPromo()).into(width, height).get();
                                } catch (Exception e) {
                                    bitmap = getBitmapfromUrl(theme.getPromo());
                                }
                            }
                            if (icon == null && theme.getIcon().startsWith("http")) {
                                try {
                                    int sdp = 96;
                                    icon = Glide.with(getApplicationContext()).asBitmap().load(theme.getIcon()).into(sdp, sdp).get();
                                } catch (Exception e) {
                                    icon = getBitmapfromUrl(theme.getIcon());
                                }
                            }
                            com.welrovan.smart.android.utils.Log.i("MyFirebaseMessagingService", "sendNotification", "THEME:" + theme.getPackageName());
                            // Passing the theme JSON makes the tap open ThemesActivity with theme
                            // extras.
                            sendNotification(finalTitle, finalMessage, icon, bitmap, theme.toJSonString());
                        });
                    }
                }
            });

        } else {
            com.welrovan.smart.android.utils.Log.i("MyFirebaseMessagingService", "sendNotification", "MESSAGE:" + message);
            // Without a theme, themeJson is null, so the tap opens Launcher with no extras.
            sendNotification(title, message, icon, bitmap, null);
        }
    }

    /**
     * Posts the notification; themeJson carries the theme as JSON and decides both the target
     * screen and whether theme extras are attached.
     */
    private void sendNotification(String title, String messageBody, Bitmap largeIcon, Bitmap img, String themeJson) {
        // CLEAR_TOP brings an existing instance of the target activity forward, finishing any
        // activities above it.
        Intent intent = new Intent(this, themeJson == null ? Launcher.class : ThemesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (themeJson != null) {
            intent.putExtra("THEME", themeJson);
            intent.putExtra("FROM", "PROMO_NOTIFICATION");
        }
        // FLAG_IMMUTABLE is added from Android 12 on, where a mutability flag is required;
        // FLAG_ONE_SHOT lets the tap fire only once, and FLAG_UPDATE_CURRENT gives a pending
        // intent not yet used this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder;
        // From Android 8 a channel id is required; WelcomeWizard supplies it from the given id and
        // name, and older versions use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Creating notification for Oreo device, need a channel
            notificationBuilder = new NotificationCompat.Builder(this,
                    WelcomeWizard.getNotificationChannelId(getApplicationContext(),"theme_notification_1","Theme Recommendation"));
        } else notificationBuilder = new NotificationCompat.Builder(this);
        if (largeIcon != null)
            notificationBuilder.setLargeIcon(largeIcon);
        // The body is shown both as the content text and as the content info.
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_home)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentInfo(messageBody);
        // The expanded big-picture layout is used only when a banner was loaded; otherwise the
        // standard layout is shown.
        if (bitmap != null)
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(img)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody));
        notificationBuilder
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 means each new push replaces the one still showing.
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Downloads and decodes an image with a plain HTTP request. It returns null when the URL is
     * malformed, the request fails, or BitmapFactory cannot decode the data. The stream is closed
     * by try-with-resources, and the connection is disconnected in the finally block on every
     * path.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
