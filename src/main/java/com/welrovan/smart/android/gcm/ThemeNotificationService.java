/*
 * Posts a reminder notification for one recommended theme. onHandleIntent refreshes theme data
 * through ThemeUtils, reads the package names already recommended from the "_theme" preferences,
 * and passes them to getRecommendTheme. initTheme then loads the images on a network thread, adds
 * the theme's package to the saved set, and calls deliverNotification. That method posts under id
 * 109; a tap sends the APPLY_THEME action with the theme JSON, and a dismissal broadcasts to
 * ThemeNotificationReceiver.
 */
package com.welrovan.smart.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.api.AppExecutors;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.wizard.WelcomeWizard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class ThemeNotificationService extends IntentService {

	/**
	 * Assigned on every intent before use, and read later by initTheme on the network thread.
	 */
	private SharedPreferences mPreferences;

	public ThemeNotificationService(){
		super("New Theme Reminder");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mPreferences = getApplicationContext().getSharedPreferences("_theme", Context.MODE_PRIVATE);
		ThemeUtils.get().update(getApplicationContext());
		// A copy is taken because the set returned by getStringSet must not be modified and
		// initTheme appends to this list; with nothing saved it starts empty.
		List<String> packs = new ArrayList<>(mPreferences.getStringSet("packages_recommeded",new TreeSet<String>()));
		ThemeUtils.get().getRecommendTheme(getApplicationContext(), packs, new ThemeUtils.ThemeReader() {
			@Override
			public void onTheme(ThemeEntity theme) {
				if (theme != null){
					// The reader runs on the main thread, where Glide cannot block for the images.
					AppExecutors.INSTANCE.executeOnNetworkThread(() -> initTheme(theme, packs));
				}
			}
		});
	}
	/**
	 * Builds the message from a string resource with the theme name. If any image load throws, the
	 * catch ends the step: the package is not recorded and no notification appears. A null or
	 * non-http icon or promo URL is skipped, leaving that image null.
	 */
	private void initTheme(ThemeEntity theme, List<String> packs){
		String name = theme.getName();
		String msg = getResources().getString(R.string.notification_msg,name);
		try {
			Bitmap img = null;
			Bitmap largeIcon = null;
			if (theme.getIcon() != null && theme.getIcon().startsWith("http")) {
				int sdp = 96;
				largeIcon = Glide.with(getApplicationContext()).asBitmap().load(theme.getIcon()).into(sdp, sdp).get();
			}
			if (theme.getPromo() != null && theme.getPromo().startsWith("http")) {
				int width = getResources().getDisplayMetrics().widthPixels;
				int height = width / 2;
				img = Glide.with(getApplicationContext()).asBitmap().load(theme.getPromo()).into(width, height).get();
			}
			// Recording the package makes later runs pass it as already recommended; saving it as
			// a HashSet collapses any duplicate entry.
			packs.add(theme.getPackageName());
			mPreferences.edit().putStringSet("packages_recommeded", new HashSet<>(packs)).apply();
			deliverNotification(getApplicationContext(), name, msg, largeIcon, img, theme.toJSonString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deliverNotification(Context context, String title, String msg, Bitmap largeIcon, Bitmap img, String themeJson) {
		try {
			NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Any reminder still showing under id 109 is removed before the new one is posted.
			mNM.cancel(109);

			NotificationCompat.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//Creating notification for Oreo device, need a channel
	            builder = new NotificationCompat.Builder(this,
	                    WelcomeWizard.getNotificationChannelId(getApplicationContext(),"theme_notification_1","Theme Recommendation"));
	        } else builder = new NotificationCompat.Builder(context);
	        
			builder.setContentTitle(title);
			builder.setContentText(msg);
			builder.setContentInfo(msg);
			if (img != null)
				builder.setStyle(new NotificationCompat.BigPictureStyle()
								.bigPicture(img)
								.setBigContentTitle(title)
								.setSummaryText(msg));
			builder.setWhen(System.currentTimeMillis());
			// The small icon is set on both branches, but the large icon is only attached from
			// Android 5.0 on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				builder.setSmallIcon(R.drawable.ic_launcher_home);
				if (largeIcon != null)
					builder.setLargeIcon(largeIcon);
			} else {
				builder.setSmallIcon(R.drawable.ic_launcher_home);
			}

			// An implicit action restricted to this app's package, so only this app's activities
			// can receive it; CLEAR_TOP with SINGLE_TOP reuses an existing instance already at the
			// top.
			Intent clickIntent = new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME");
			clickIntent.setPackage(context.getPackageName());
			clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			clickIntent.putExtra("THEME", themeJson);
			clickIntent.putExtra("FROM","NOTIFICATION");
			builder.setContentIntent(PendingIntent.getActivity(context,0,clickIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			}

			// Dismissing the notification broadcasts "onReset" true to ThemeNotificationReceiver;
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for it.
			Intent onDismissIntent = new Intent(context, ThemeNotificationReceiver.class);
			onDismissIntent.putExtra("onReset", true);
			PendingIntent onResetIntent = PendingIntent.getBroadcast(context, 0,
					onDismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification notification = builder.build();
			// The delete intent and the fields below are set on the built Notification rather than
			// through the builder.
			notification.deleteIntent = onResetIntent;
			// Use the default lights, vibration and sound.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;

			// Alerting only once keeps an update under the same id from sounding again, and auto
			// cancel removes the notification when it is tapped.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
			} else {
				// No audio attributes, fallback to setting stream type
				notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
			}
			
			// The same id 109 that was cancelled above, so only one reminder is ever shown.
			mNM.notify(109, notification);

		} catch (Exception ex) {
		}
	}
}
