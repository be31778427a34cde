package com.fenladex.yian.weatherit;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.List;

import org.joda.time.LocalTime;

/**
 * Each notification kind posts under a fixed id (welcome 1, alert 2, error 3), the same number it
 * puts in "extra_event_id" and uses as the request code of its PendingIntent, so that each kind
 * keeps its own extra. Posting a kind again replaces its earlier notification instead of
 * stacking a new one.
 */
public class NotificationsGenerator {

    /**
     *
     * This method generates a notification regarding the results from the DarkSky API, regrading alerts.
     * The notification shows the first alert of the response.
     * @param weatherResponse the response from the DarkSky API
     * @param context the context of the application
     */
    public static void generateAlertNotification(WeatherResponse weatherResponse, Context context){

        Intent alertHandlerIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        alertHandlerIntent.putExtra("extra_event_id", 2);

        PendingIntent alertHandlerPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 2, alertHandlerIntent, 0);

        // Only the first alert is read, so the alert list must be non-null and non-empty or this
        // throws. The expiry comes in Unix seconds and is shown as 24-hour "HH:mm:ss" in both the
        // collapsed subtext and the expanded summary. The vibrate pattern alternates wait and buzz,
        // starting with a wait: 250 ms pause, 250 ms buzz, 250 ms pause, 250 ms buzz, 250 ms pause,
        // which gives two short buzzes.
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(weatherResponse.getAlerts().get(0).getTitle())
                .setContentText(weatherResponse.getAlerts().get(0).getDescription())
                .setSmallIcon(R.mipmap.ic_alert_notification)
                .setVibrate(new long[]{250, 250, 250, 250, 250})
                .setAutoCancel(true)
                .setSubText(context.getString(R.string.expires_at) + new LocalTime(weatherResponse.getAlerts().get(0).getExpires() * 1000).toString("HH:mm:ss"))
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(weatherResponse.getAlerts().get(0).getTitle())
                        .bigText(weatherResponse.getAlerts().get(0).getDescription())
                        .setSummaryText(context.getString(R.string.expires_at) + new LocalTime(weatherResponse.getAlerts().get(0).getExpires() * 1000).toString("HH:mm:ss")))
                .setContentIntent(alertHandlerPendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        notificationManagerCompat.notify(2, notificationCompatBuilder.build());
    }

    /**
     *
     * The Welcome Notifications generates a notification summarizing the daily weather forecast.
     * @param weatherResponse the Response from the darkSky API
     * @param address the Address of the new location
     * @param context the context of the application
     */
    public static void generateWelcomeNotification(WeatherResponse weatherResponse, List<Address> address, Context context){

        //second page detail
        Notification dayDetailNotification = new NotificationCompat.Builder(context)
                .setContentTitle("Weather for week")
                .setContentText(weatherResponse.getDaily().getSummary())
                .build();

        // The wearable gets a second page with the weekly summary and a background chosen from the
        // first daily entry. The daily data must hold at least one entry, and the address list at
        // least one element for the title below.
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
        wearableExtender.setBackground(BitmapFactory.decodeResource(context.getResources(), UIUpdater.UpdateWearableBackground(weatherResponse.getDaily().getData().get(0))));
        wearableExtender.addPage(dayDetailNotification);

        Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        notificationIntent.putExtra("extra_event_id", 1);
        // CLEAR_TOP means that if MainActivity is already in the task, the activities above it are
        // finished and the existing one comes forward, so no second copy is stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context.getApplicationContext(),1,notificationIntent, 0);

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getString(R.string.welcome_notification_title) + address.get(0).getLocality())
                .setContentText(weatherResponse.getDaily().getData().get(0).getSummary())
                .setSmallIcon(R.mipmap.ic_notification_icon)
                .setVibrate(new long[]{250, 250, 250, 250, 250})
                .setSubText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(context.getString(R.string.welcome_notification_bigTitle))
                        .bigText(weatherResponse.getDaily().getData().get(0).getSummary()))
                .extend(wearableExtender)
                .setContentIntent(notificationPendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        notificationManagerCompat.notify(1, notificationCompatBuilder.build());
    }

    /**
     *
     * This method generates a notification regarding the error message given to it.
     * @param context the context of the application
     * @param error the error message to be displayed on the notification
     */
    public static void generateDummyNotification(Context context, String error){

        // The title and the text both carry the error string, since there is no other content.
        // There is no big-text style, so a long message is cut short in the collapsed view.
        Intent dummyNotificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        dummyNotificationIntent.putExtra("extra_event_id", 3);

        PendingIntent dummyPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 3 , dummyNotificationIntent, 0);

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(error)
                .setContentText(error)
                .setSmallIcon(R.mipmap.ic_alert_notification)
                .setVibrate(new long[]{250, 250, 250, 250, 250})
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

                .setContentIntent(dummyPendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
        notificationManagerCompat.notify(3, notificationCompatBuilder.build());
    }

}
