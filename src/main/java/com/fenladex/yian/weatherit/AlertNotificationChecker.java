/*
 * Decides whether to notify about weather alerts: one helper tests that alerts exist, the other
 * remembers the last notified alert in the "settings" preferences and reports repeats.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.SharedPreferences;

import com.johnhiott.darkskyandroidlib.models.AlertsBlock;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

public class AlertNotificationChecker {
    public static boolean weatherResponseHasAlerts(WeatherResponse weatherResponse){
        if(weatherResponse.getAlerts() != null && weatherResponse.getAlerts().size() > 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has a side effect: a new alert's hash is saved, so a second call with the same alert returns
     * true. Call weatherResponseHasAlerts first, since alert 0 is read directly.
     */
    public static boolean isAlertNotificationDublicate(WeatherResponse weatherResponse, Context context){
        boolean duplicate = false;
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        AlertsBlock tempAlertBlock = weatherResponse.getAlerts().get(0);
        // Title, description, expiry and time are concatenated and hashed, so a change to any of
        // them gives a new ID.
        String tempalertId = tempAlertBlock.getTitle() + tempAlertBlock.getDescription() + tempAlertBlock.getExpires() + tempAlertBlock.getTime();
        int alertID = tempalertId.hashCode();
        int storedAlertID = settings.getInt("alert_id", 0);
        if(storedAlertID != alertID){
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("alert_id",alertID);
            editor.commit();
        } else {
            duplicate = true;
        }

        return duplicate;
    }
}
