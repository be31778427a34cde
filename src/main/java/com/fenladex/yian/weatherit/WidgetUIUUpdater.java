/*
 * Puts a fetched weather response on every placed instance of three home-screen widget kinds:
 * current conditions, a four-day forecast, and icon-only. Each method asks the manager for the ids
 * of its own provider class. For each id it builds fresh views from that widget's layout, hides
 * the loading layout and shows the content holder, then fills the views with strings and drawable
 * ids from UIUpdater. It then sets a tap that opens MainActivity and pushes the views. After their
 * loops, the weekly and icon-only methods may also post an alert notification. No state is kept
 * between calls; everything comes in through the two arguments.
 */
package com.fenladex.yian.weatherit;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

//this class is responsible for updating the widget UI with the weather response
public class WidgetUIUUpdater {

    //updates the currently version widget
    public static void updateWidgetUI(WeatherResponse weatherResponse, Context appContext) {
        //get the appWidgetManager
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        //get the widget id's
        ComponentName thisWidget = new ComponentName(appContext, WidgetProvider.class);
        // Only instances of this provider are returned; when none are placed the array is empty
        // and the method does nothing.
        int[] allWidgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            // A new RemoteViews is built for each id, and updateAppWidget replaces the whole
            // widget with it, so any view not set below goes back to its layout default.
            RemoteViews views = new RemoteViews(appContext
                    .getPackageName(), R.layout.widget_current_layout);
            // Both visibilities are set explicitly so the result does not depend on what the
            // widget showed before, such as its loading state.
            views.setViewVisibility(R.id.widget_loading_layout, View.GONE);
            views.setViewVisibility(R.id.layout_holder_widget,
                    View.VISIBLE);
            // Icon and temperature come from the currently block.
            views.setImageViewResource(R.id.widget_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getCurrently()));
            views.setTextViewText(R.id.widget_temperature_text,
                    UIUpdater.UpdateCurrentTemperature(weatherResponse.getCurrently(), appContext));
            views.setTextViewText(R.id.widget_rain_probability_text_view,
                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(0)));
            views.setTextViewText(R.id.widget_wind_speed_text_view,
                    UIUpdater.UpdateWindSpeed(weatherResponse.getDaily().getData().get(0), appContext));
            views.setTextViewText(R.id.widget_max_temperature_text_view,
                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(0), appContext));
            // The badge depends only on the alerts list being non-null, so an empty but non-null
            // list still shows it.
            if (weatherResponse.getAlerts() != null) {
                views.setViewVisibility(R.id.widget_alert_icon, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_alert_icon, View.GONE);
            }
            Intent intent = new Intent(appContext, MainActivity.class);
            // Tapping the content holder launches MainActivity; the same intent is built for every
            // id.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.layout_holder_widget, pendingIntent);
            // Nothing appears on screen until this call pushes the views for this one id.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    //updates the weekly version widget
    public static void updateWeeklyWidgetUI(WeatherResponse weatherResponse, Context appContext) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        // Ids come from WidgetWeeklyProvider, so this method only touches weekly widgets, while
        // the flow matches updateWidgetUI.
        ComponentName thisWidget = new ComponentName(appContext, WidgetWeeklyProvider.class);
        int[] allWidgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews views = new RemoteViews(appContext
                    .getPackageName(), R.layout.widget_weekly_layout);
            views.setViewVisibility(R.id.widget_weekly_loading_layout, View.GONE);
            views.setViewVisibility(R.id.layout_holder_widget_weekly,
                    View.VISIBLE);

            // Day slots 1 to 4 read daily entries 0 to 3. With fewer than four entries, get throws
            // IndexOutOfBoundsException before updateAppWidget. That leaves this widget, any later
            // widgets and the alert check untouched.
            views.setTextViewText(R.id.widget_weekly_day_of_week_day1,
                    UIUpdater.UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(0)));
            views.setImageViewResource(R.id.widget_weekly_day1_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getDaily().getData().get(0)));
            views.setTextViewText(R.id.widget_weekly_day1_temperature,
                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(0), appContext));
            views.setTextViewText(R.id.widget_weekly_day1_rain_probability,
                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(0)));

            views.setTextViewText(R.id.widget_weekly_day_of_week_day2,
                    UIUpdater.UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(1)));
            views.setImageViewResource(R.id.widget_weekly_day2_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getDaily().getData().get(1)));
            views.setTextViewText(R.id.widget_weekly_day2_temperature,
                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(1), appContext));
            views.setTextViewText(R.id.widget_weekly_day2_rain_probability,
                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(1)));

            views.setTextViewText(R.id.widget_weekly_day_of_week_day3,
                    UIUpdater.UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(2)));
            views.setImageViewResource(R.id.widget_weekly_day3_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getDaily().getData().get(2)));
            views.setTextViewText(R.id.widget_weekly_day3_temperature,
                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(2), appContext));
            views.setTextViewText(R.id.widget_weekly_day3_rain_probability,
                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(2)));

            views.setTextViewText(R.id.widget_weekly_day_of_week_day4,
                    UIUpdater.UpdateNameOfDayShort(weatherResponse.getDaily().getData().get(3)));
            views.setImageViewResource(R.id.widget_weekly_day4_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getDaily().getData().get(3)));
            views.setTextViewText(R.id.widget_weekly_day4_temperature,
                    UIUpdater.UpdateMaxTemperature(weatherResponse.getDaily().getData().get(3), appContext));
            views.setTextViewText(R.id.widget_weekly_day4_rain_probability,
                    UIUpdater.UpdateRainProbability(weatherResponse.getDaily().getData().get(3)));
            // Each slot is filled independently, so changing how many days are shown means editing
            // the layout ids and the indices together.
            Intent intent = new Intent(appContext, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.layout_holder_widget_weekly, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
        // This check runs once per call, after the loop and not once per widget, so several placed
        // widgets lead to at most one notification. It also runs when no weekly widget is placed.
        if (AlertNotificationChecker.weatherResponseHasAlerts(weatherResponse)) {
            //check if the alert is duplicate before create a notification
            if (!AlertNotificationChecker.isAlertNotificationDublicate(weatherResponse, appContext)) {
                NotificationsGenerator.generateAlertNotification(weatherResponse, appContext);
            }
        }
    }

    //updates the icon only version widget
    public static void updateIconWidgetUI(WeatherResponse weatherResponse, Context appContext) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        // Ids come from WidgetIconOnlyProvider, keeping this update apart from the other two
        // widget kinds.
        ComponentName thisWidget = new ComponentName(appContext, WidgetIconOnlyProvider.class);
        int[] allWidgetIds = AppWidgetManager.getInstance(appContext).getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews viewsIconWidget = new RemoteViews(appContext
                    .getPackageName(), R.layout.widget_icon_only_layout);
            // Only the currently block is read here, so unlike the other two methods this one
            // needs no daily entries.
            viewsIconWidget.setImageViewResource(R.id.widget_icon_only_icon,
                    UIUpdater.UpdateWeatherIcon(weatherResponse.getCurrently()));
            viewsIconWidget.setTextViewText(R.id.widget_icon_only_temperature_text,
                    UIUpdater.UpdateCurrentTemperature(weatherResponse.getCurrently(), appContext));
            // The content is filled before the loading layout is hidden. The order within one
            // RemoteViews does not matter, because nothing shows until updateAppWidget.
            viewsIconWidget.setViewVisibility(R.id.widget_icon_only_loading_layout, View.GONE);
            viewsIconWidget.setViewVisibility(R.id.widget_icon_only_layout_holder, View.VISIBLE);
            // Same badge rule as the current widget: shown for any non-null alerts list.
            if (weatherResponse.getAlerts() != null) {
                viewsIconWidget.setViewVisibility(R.id.widget_icon_only_alert_icon, View.VISIBLE);
            } else {
                viewsIconWidget.setViewVisibility(R.id.widget_icon_only_alert_icon, View.GONE);
            }
            Intent intent = new Intent(appContext, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
            viewsIconWidget.setOnClickPendingIntent(R.id.widget_icon_only_layout_holder, pendingIntent);
            // Each id gets its own views object, built fresh inside the loop.
            appWidgetManager.updateAppWidget(widgetId, viewsIconWidget);
        }
        // The weekly and icon-only methods end with this same check, so calling both for one
        // response sends it through AlertNotificationChecker twice.
        if (AlertNotificationChecker.weatherResponseHasAlerts(weatherResponse)) {
            //check if the alert is duplicate before create a notification
            if (!AlertNotificationChecker.isAlertNotificationDublicate(weatherResponse, appContext)) {
                NotificationsGenerator.generateAlertNotification(weatherResponse, appContext);
            }
        }
    }

}
