/*
 * On each broadcast it receives, rebuilds the daily alarm from the saved notification time, which
 * defaults to 10:00.
 */
package com.fenladex.yian.weatherit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.joda.time.LocalTime;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int hour = settings.getInt("notification_hours",10);
        int minutes = settings.getInt("notification_minutes",0);
        LocalTime alarmTime = new LocalTime(hour,minutes,0);
        LocalTime currentTime = new LocalTime();

        long alarmStartOff = alarmTime.toDateTimeToday().getMillis();
        // A time already past today moves to tomorrow: a saved 08:30 read at 14:00 starts tomorrow
        // at 08:30, while a time equal to now stays today.
        if(alarmTime.isBefore(currentTime)){
            alarmStartOff = alarmTime.toDateTimeToday().plusDays(1).getMillis();
        }

        AlarmManagerSetter.setAlarmManager(context, alarmStartOff);
    }
}
