/*
 * Keeps a running count of forecast requests under one key in the settings preferences.
 * MainActivity adds one after each successful call.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the calls made to the weather service, kept in the "settings" preferences.
 */
public class WeatherServiceCallsCounter {

    private static final String PREFERENCES = "settings";
    private static final String KEY = "service_calls";

    //Add one to the count
    public static void addServiceCall(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A missing key counts as 0, so the first call stores 1.
        editor.putInt(KEY, settings.getInt(KEY, 0) + 1);
        // commit writes synchronously, so the new count is saved when this returns.
        editor.commit();
    }

    //The count so far, 0 when none
    public static int retrieveServiceCalls(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY, 0);
    }
}
