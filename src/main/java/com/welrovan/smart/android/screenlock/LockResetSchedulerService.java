/*
 * Job that restarts lock-screen background services from the stored LockSetting values. On start
 * it launches NLService when the lock screen and notifications are enabled and
 * NotificationViewController reports enabled, and it launches ScreenRecieverService whenever the
 * lock screen is enabled. On stop, and when the task is removed, only ScreenRecieverService is
 * restarted. LockSetting.init runs before each group of LockSetting.get calls.
 */
package com.welrovan.smart.android.screenlock;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.welrovan.smart.android.screenlock.locker.NotificationViewController;
import com.welrovan.smart.android.settings.LockSetting;

public class LockResetSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters data) {
        // Exceptions are printed and swallowed, so a failure does not crash the job.
        try {
            LockSetting.init(getApplicationContext());
            if (LockSetting.get().isLockScreenEnable()) {
                if (LockSetting.get().isNotificationEnabled() && NotificationViewController.isEnabled(getApplicationContext())) {
                    NLService.startService(getApplicationContext());
                }
            }
            if (LockSetting.get().isLockScreenEnable()) {
                ScreenRecieverService.startService(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false reports that all work finished synchronously, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters data) {

        try {
            LockSetting.init(getApplicationContext());
            if (LockSetting.get().isLockScreenEnable()) {
                ScreenRecieverService.startService(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false asks the scheduler not to reschedule the stopped job.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Unlike the job callbacks, this runs without a try block, so an exception here
        // propagates.
        LockSetting.init(getApplicationContext());
        if (LockSetting.get().isLockScreenEnable()) {
            ScreenRecieverService.startService(getApplicationContext());
        }
    }
}
