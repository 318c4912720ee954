package com.welrovan.smart.android.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Daily reminder of a new theme: the alarm set by initNotification starts ThemeNotificationService,
 * and dismissing its notification ("onReset") moves the next reminder a day away.
 */
public class ThemeNotificationReceiver extends BroadcastReceiver {

	private static final long INTERVAL = AlarmManager.INTERVAL_DAY;

	/**
	 * Tells the alarm apart from the notification's dismiss intent, which targets this receiver
	 * too with the same request code.
	 */
	private static final String ACTION_REMINDER = "com.welrovan.smart.android.action.THEME_REMINDER";

	/**
	 * Sets the repeating reminder unless one is already set; requestCode tells apart the pending
	 * intents of the alarm.
	 */
	public static void initNotification(Context context, int requestCode) {
		Intent intent = new Intent(context, ThemeNotificationReceiver.class).setAction(ACTION_REMINDER);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
		if (PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		schedule(context, requestCode, intent, flags);
	}

	private static void schedule(Context context, int requestCode, Intent intent, int flags) {
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL, INTERVAL, pendingIntent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getBooleanExtra("onReset", false)) {
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
			schedule(context, 0, new Intent(context, ThemeNotificationReceiver.class).setAction(ACTION_REMINDER), flags);
			return;
		}
		try {
			context.startService(new Intent(context, ThemeNotificationService.class));
		} catch (IllegalStateException e) {
			// Android 8 and later refuse to start a service while the app is in the background;
			// the next alarm tries again.
		}
	}
}
