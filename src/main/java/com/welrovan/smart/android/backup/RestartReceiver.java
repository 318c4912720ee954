package com.welrovan.smart.android.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.Launcher;

/**
 * Takes the restart alarm that CustomExceptionHandler sets before the crashed process ends, and
 * starts the home screen again.
 */
public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startActivity(new Intent(context, Launcher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
