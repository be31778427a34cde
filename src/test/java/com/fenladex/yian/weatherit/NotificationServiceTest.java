/*
 * Tests the daily welcome-notification chain. BootReceiver schedules a daily repeating alarm, the
 * alarm's pending intent starts NotificationService, and the service's work fetches the forecast
 * and posts notifications. bootAndFireTheAlarm walks that chain one step at a time on
 * Robolectric's main looper and runs onHandleIntent on its own thread. The tests then check the
 * notification manager, the wake-lock state, the stored switches and the alarm's trigger time.
 * Joda's clock is fixed in one test and freed after each one.
 */
package com.fenladex.yian.weatherit;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationServiceTest extends WeatherTestBase {

    @After
    public void freeTheClock() {
        // Undoes setCurrentMillisFixed, so later tests see real time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(app.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
    }

    /** Whether the newest wake lock was still held when the service's work returned. */
    private boolean wakeLockHeldAfterWork;

    /** The boot broadcast sets the alarm; firing it runs the service the receiver starts, its work on
     *  a worker thread as IntentService does, until that returns. */
    private void bootAndFireTheAlarm() throws Exception {
        // setClass makes the broadcast explicit, so only BootReceiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // A one-day interval confirms the alarm repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Firing the pending intent only records the service start; the next idle makes it visible
        // to getNextStartedService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Only create() is run on the controller; the intent's work is run by hand below.
        IntentServiceController<NotificationService> service =
                Robolectric.buildIntentService(NotificationService.class, started).create();
        // The work runs off the main thread, as in IntentService, so waitUntil can keep turning
        // the main looper in the meantime. The wake-lock state is read on the same thread
        // immediately after the work returns.
        Thread worker = new Thread(() -> {
            service.get().onHandleIntent(started);
            wakeLockHeldAfterWork = ShadowPowerManager.getLatestWakeLock().isHeld();
        });
        worker.start();
        // If the work never finishes, waitUntil fails the test after its 400 rounds.
        waitUntil(() -> !worker.isAlive());
        service.destroy();
    }

    @Test
    public void dailyAlarmPostsTheWelcomeNotification() throws Exception {
        bootAndFireTheAlarm();

        // The service's work returns only once the notification is posted and the wake lock let go.
        assertFalse(wakeLockHeldAfterWork);
        Notification welcome = notifications().getNotification(1);
        assertEquals("Good morning from Paris", welcome.extras.getString(Notification.EXTRA_TITLE));
        String summary = welcome.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Requires a capitalised summary ending in a whole-degree Celsius value and a full stop,
        // for example "Clear all day, 21°C.".
        assertTrue(summary.matches("[A-Z].*\\d+°C\\."));
        assertEquals(summary, welcome.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Each kind's tap carries its own event id, also once another kind is posted.
        NotificationsGenerator.generateDummyNotification(app, "error");
        // The welcome notification's tap intent must still carry id 1 after the other kind is
        // posted.
        assertEquals(1, shadowOf(welcome.contentIntent).getSavedIntent().getIntExtra("extra_event_id", 0));
        assertEquals(3, shadowOf(notifications().getNotification(3).contentIntent).getSavedIntent()
                .getIntExtra("extra_event_id", 0));
    }

    @Test
    public void noWelcomeNotificationWithoutLocationPermission() throws Exception {
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        bootAndFireTheAlarm();
        assertFalse(wakeLockHeldAfterWork);
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void noWelcomeNotificationWhenSwitchedOff() throws Exception {
        app.getSharedPreferences("settings", 0).edit().putBoolean("is_welcome_notifications_enables", false).commit();
        bootAndFireTheAlarm();
        // Two more seconds of looper time let any late fetch happen. Because no query was ever
        // recorded, no forecast was requested at all.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(notifications().getNotification(1));
        assertNull(server.getLastQuery());
    }

    @Test
    public void alarmGoesToTodayOrTomorrowAtTheStoredTime() {
        // Fixes "now" at noon today, so the stored time can fall either before or after it.
        DateTimeUtils.setCurrentMillisFixed(new LocalTime(12, 0).toDateTimeToday().getMillis());
        app.getSharedPreferences("settings", 0).edit().putInt("notification_hours", 14)
                .putInt("notification_minutes", 30).commit();
        // Called directly with an empty intent. The trigger time comes from the stored hour and
        // minute compared with the fixed clock.
        new BootReceiver().onReceive(app, new Intent());
        // 14:30 is still ahead of noon, so the alarm is set for today.
        assertEquals(new LocalTime(14, 30).toDateTimeToday().getMillis(),
                alarms().getNextScheduledAlarm().triggerAtTime);
        // Only the hour changes and the minutes stay at 30. 09:30 has already passed by noon, so
        // the alarm moves to tomorrow.
        app.getSharedPreferences("settings", 0).edit().putInt("notification_hours", 9).commit();
        new BootReceiver().onReceive(app, new Intent());
        assertEquals(new LocalTime(9, 30).toDateTimeToday().plusDays(1).getMillis(),
                alarms().getNextScheduledAlarm().triggerAtTime);
    }
}
