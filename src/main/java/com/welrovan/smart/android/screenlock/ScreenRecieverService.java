/*
 * A foreground service that links the lock screen to screen and call events. On create it posts an
 * ongoing notification and disables the system keyguard unless the device brand matches the
 * checked value. It listens to call state if READ_PHONE_STATE is granted, registers for screen and
 * enable/disable broadcasts, and schedules a periodic job. Screen-off, when enabled and not during
 * a call, ensures LockService runs and sends SCREEN_OFF; ringing sends HIDE and the next idle
 * sends SHOW. onDestroy undoes the registrations, drops the notification and re-enables the
 * keyguard.
 */
package com.welrovan.smart.android.screenlock;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationService;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.PermisssionUtils;

public class ScreenRecieverService extends LocalizationService{
	/**
	 * Gates screen-off handling. It is set false when the phone-state permission is missing or on
	 * DISABLE, and set true on ENABLE.
	 */
	private boolean enabled = true;
	private static BroadcastReceiver mBroadcastReceiver;
	private TelephonyManager mTelephoneManager;
	private PhoneListener mPhoneListener = null;
	private static final Object mObject = new Object();
	private KeyguardManager.KeyguardLock mLock;
	private final LocalBinder binder = new LocalBinder(this);
	/**
	 * Set on RINGING and cleared on IDLE. OFFHOOK leaves it unchanged.
	 */
	private boolean isOnCall = false;

	@Override
	public void onCreate() {
		// Runs before super.onCreate so nothing in this process has touched WebView yet. After
		// this call, creating a WebView in the process throws.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WebView.disableWebView();
		}
		super.onCreate();
		// On API 26 or later, a service started with startForegroundService must call
		// startForeground soon after starting, so this comes early.
		showNotification();
		// On the skipped brand mLock stays null, so onDestroy has no keyguard to re-enable.
		if(!Build.BRAND.contains("Amazon")){
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			mLock = keyguardManager.newKeyguardLock("GESTURE_LOCK_KEYGAURD");
			mLock.disableKeyguard();
			enabled = true;
		}
		mTelephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Without the permission there is no call listener, and enabled is false, so screen-off is
		// ignored until ENABLE arrives.
		if (PermisssionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			mPhoneListener = new PhoneListener();
			mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}else{
			enabled = false;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction("com.welrovan.smart.android.ScreenRecieverService.DISABLE");
		commandFilter.addAction("com.welrovan.smart.android.ScreenRecieverService.ENABLE");
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// ENABLE is matched with endsWith and DISABLE with contains. The exact action
				// strings in commandFilter satisfy both.
				if (action.endsWith("com.welrovan.smart.android.ScreenRecieverService.ENABLE")){
					enabled = true;
				} else if (action.contains("com.welrovan.smart.android.ScreenRecieverService.DISABLE")) {
					enabled = false;
					// Stopping the service runs onDestroy, which re-enables the keyguard.
					stopSelf();
				} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
					// Forwarded even when the service is disabled.
					sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.SCREEN_ON").setPackage(context.getPackageName()));
				} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					if(!enabled)
						return;
					onScreenOff(context);
				}
			}
		};
		// Runs on every create. The job uses the fixed id 1, so scheduling it again replaces the
		// existing job.
		schedule();
		ThemeUtils.registerExported(mBroadcastReceiver, filter, this);
		ContextCompat.registerReceiver(this, mBroadcastReceiver, commandFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void onScreenOff(Context context){
		if (!isOnCall){
			// isOnCall covers a ringing phone, and the OFFHOOK check covers an active call,
			// including outgoing ones.
			if (mTelephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK
					&& checkAndStartService(this, LockService.class)) {
				sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.SCREEN_OFF").setPackage(context.getPackageName()));
			}
		}
	}

	private void showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = notificationManager.getNotificationChannel("lock");

			// The "lock" channel is created once at low importance and reused afterwards.
			if (notificationChannel == null) {
				int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
				notificationChannel = new NotificationChannel("lock", "Lock Screen", importance);
				notificationManager.createNotificationChannel(notificationChannel);
			}

			Notification.Builder builder = new Notification.Builder(this,notificationChannel.getId());
			// NLService.isBlack looks for this title, so this ongoing notification is left out of
			// the mirrored notification list.
			builder.setContentTitle("CMM Launcher");
			builder.setContentText("Lock Screen is Running");
			builder.setAutoCancel(false);
			builder.setOngoing(true);
			builder.setSmallIcon(R.drawable.ic_menu_lock);
			builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),	R.drawable.ic_launcher_home));
			try{
				// If promotion to foreground fails, the service stops itself. Below API 26 no
				// notification is posted at all.
				startForeground(122, builder.build());
			}catch (Exception ex){
				stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Re-posts the foreground notification on every start. START_STICKY asks the system to
		// recreate the service if it is killed.
		showNotification();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			// The receiver field is static, so it is nulled to avoid unregistering it twice.
			if (mBroadcastReceiver!= null) {
				unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if (mPhoneListener != null && mTelephoneManager != null) {
				mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			}
		}catch (Exception exception){}
		stopForeground(true);
		if(mLock != null) {
			mLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when the service is already running. Otherwise it attempts a start and
	 * returns false, and it also returns false if anything throws.
	 */
	static boolean checkAndStartService(Context context, Class<?> serviceClass) {
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			context.startService(new Intent(context, serviceClass));
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Trace: RINGING sets isOnCall and sends HIDE, OFFHOOK does nothing, then IDLE sends SHOW and
	 * clears the flag. An IDLE with no prior ringing, such as at the end of an outgoing call,
	 * sends nothing.
	 */
	private void onCall(int state){
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (isOnCall) {
				sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.SHOW").setPackage(getPackageName()));
			}
			isOnCall=false;
		} else if (state == TelephonyManager.CALL_STATE_RINGING) {
			isOnCall = true;
			sendBroadcast(new Intent("com.welrovan.smart.android.screenlock.lockerService.HIDE").setPackage(getPackageName()));
		}
	}

	class PhoneListener extends PhoneStateListener{

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Serializes onCall so isOnCall is read and updated by one callback at a time.
			synchronized (mObject) {
				onCall(state);
			}
		}
	}

	/**
	 * Returns early if the service already runs. Otherwise BIND_AUTO_CREATE creates it; once
	 * connected, it is started (as a foreground service on API 26 or later) so it outlives the
	 * binding, and then unbound. If bindService throws, the service is started directly.
	 */
	public static void startService(final Context applicationContext) {

		ActivityManager manager = (ActivityManager) applicationContext
				.getSystemService(ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if (ScreenRecieverService.class.getName().equals(service.service.getClassName())) {
					return;
				}
			}

			ServiceConnection mConnection = new ServiceConnection() {

				public void onServiceConnected(ComponentName className,
						IBinder binder) {
					Intent i = new Intent(applicationContext,ScreenRecieverService.class);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						applicationContext.startForegroundService(i);
					else
						applicationContext.startService(i);

					applicationContext.unbindService(this);
				}

				public void onBindingDied(ComponentName name) {
					Log.w("TAG", "Binding has dead.");
				}

				public void onNullBinding(ComponentName name) {
					Log.w("TAG", "Bind was null.");
				}

				public void onServiceDisconnected(ComponentName name) {
					Log.w("TAG", "Service is disconnected..");
				}
			};

			try {
				applicationContext.bindService(new Intent(applicationContext, ScreenRecieverService.class), mConnection, Context.BIND_AUTO_CREATE);

			} catch (RuntimeException e) {
				Intent i = new Intent(applicationContext, ScreenRecieverService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					applicationContext.startForegroundService(i);
				else
					applicationContext.startService(i);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void schedule() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Periodic job with id 1 that runs LockResetSchedulerService.
			JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getApplication(), LockResetSchedulerService.class));
			builder.setPeriodic(30 * 60 * 1000);
			// On API 24 or later, the 30-minute period is replaced with the platform minimum
			// period and flex, which is 15 minutes for the period.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
			builder.setRequiresCharging(false);
			// Persisting a job needs the RECEIVE_BOOT_COMPLETED permission. Otherwise schedule
			// throws, and the catch below logs it.
			builder.setPersisted(true);
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
			builder.setRequiresDeviceIdle(false);
			JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
			try {
				jobScheduler.schedule(builder.build());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {return binder;}

	/**
	 * Gives bound clients the service instance. The connection in startService does not use it.
	 */
	public static class LocalBinder extends Binder {
		final ScreenRecieverService service;

		LocalBinder(ScreenRecieverService service) {
			this.service = service;
		}

		public ScreenRecieverService getService() {
			return service;
		}
	}
}
