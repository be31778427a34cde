/*
 * Turns the daily alarm broadcast into a start of NotificationService while a wake lock keeps the
 * device awake, until the service reports it is done.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the daily alarm set by AlarmManagerSetter and starts NotificationService while holding
 * a wake lock. The service ends it with completeWakefulIntent.
 */
public class WakeFullReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, NotificationService.class);
        // startWakefulService tags the intent with its lock, which the service uses to release it.
        startWakefulService(context, serviceIntent);
    }
}
