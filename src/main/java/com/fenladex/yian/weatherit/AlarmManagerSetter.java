/*
 * Schedules a daily repeating wake-up broadcast to WakeFullReceiver, with the first firing at the
 * given wall-clock time in epoch milliseconds.
 */
package com.fenladex.yian.weatherit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerSetter {

    public static void setAlarmManager(Context context, long alarmStartOff){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent newIntent = new Intent(context ,WakeFullReceiver.class);
        // Request code 5 and this intent identify the alarm, so cancelling the matching
        // PendingIntent first removes any earlier schedule before the new one is set.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5, newIntent, 0);
        alarmManager.cancel(pendingIntent);

        // Inexact daily repeat.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmStartOff, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
