/*
 * Runs each of three widget kinds under Robolectric: a widget is placed through the shadow
 * AppWidgetManager, and the service intent its provider started is taken from the shadow
 * application. That service is then built and started by hand, and the test waits on the widget
 * view, the shadow notifications or the service's stopped state. Calls must keep that order, one
 * runStartedService per createWidget, because each run consumes the next queued intent.
 * Notification 2 carries the weather alert and notification 3 the load error. Failures are made by
 * pointing forecast.endpoint at a closed port, by denying location permissions or by clearing the
 * active network.
 */
package com.fenladex.yian.weatherit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetsTest extends WeatherTestBase {

    private ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
    }

    /** Places a widget, whose provider starts its service, and runs that service. */
    private View placeWidget(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service,
                             final int contentId) throws Exception {
        // The id is kept, and getViewFor is called again on each poll and at the end, so the
        // returned view reflects the latest update the service pushed rather than the view at
        // placement.
        final int id = widgets().createWidget(provider, layout);
        runStartedService(service);
        waitUntil(() -> widgets().getViewFor(id).findViewById(contentId).getVisibility() == View.VISIBLE);
        return widgets().getViewFor(id);
    }

    private Service runStartedService(Class<? extends Service> service) {
        // getNextStartedService removes and returns the oldest queued start, or null when none is
        // queued, in which case the next line throws. A second widget placed before the first
        // one's service is run would make this read the wrong intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // The service is only created here; onStartCommand is called directly, with flags 0 and
        // start id 1, so that its return value can be asserted.
        Service running = Robolectric.buildService(service, started).create().get();
        // A restart after the process was killed gets the widget ids again.
        assertEquals(Service.START_REDELIVER_INTENT, running.onStartCommand(started, 0, 1));
        return running;
    }

    /** Places a widget whose service can't load: the service lets the wake lock go and stops. */
    private void assertServiceEnds(Class<? extends AppWidgetProvider> provider, int layout,
                                   Class<? extends Service> service) throws Exception {
        widgets().createWidget(provider, layout);
        Service running = runStartedService(service);
        // getLatestWakeLock is the most recently created lock, so this check assumes the service's
        // own wake lock is the newest one at this point.
        waitUntil(() -> shadowOf(running).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void currentWeatherWidgetIsFilledByItsService() throws Exception {
        View widget = placeWidget(WidgetProvider.class, R.layout.widget_current_layout, WidgetService.class,
                R.id.layout_holder_widget);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_loading_layout).getVisibility());
        // Temperatures are whole Celsius with an optional minus, e.g. "21°C" or "-3°C"; a decimal
        // or a Fahrenheit value fails the match.
        assertTrue(text(widget, R.id.widget_temperature_text).matches("-?\\d+°C"));
        assertTrue(text(widget, R.id.widget_rain_probability_text_view).matches("\\d+%"));
        assertTrue(text(widget, R.id.widget_wind_speed_text_view).matches("\\d+m/s"));
        assertTrue(text(widget, R.id.widget_max_temperature_text_view).matches("-?\\d+°C"));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_alert_icon).getVisibility());
        assertNull(notifications().getNotification(2));
    }

    @Test
    public void widgetAlertIsNotifiedOnce() throws Exception {
        // Auckland: the forecast server always gives a wind advisory there.
        setDeviceLocation(-36.85, 174.76);
        View widget = placeWidget(WidgetProvider.class, R.layout.widget_current_layout, WidgetService.class,
                R.id.layout_holder_widget);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_alert_icon).getVisibility());
        Notification alert = notifications().getNotification(2);
        assertEquals("Wind Advisory", alert.extras.getString(Notification.EXTRA_TITLE));

        // The same alert again is a duplicate and is not posted a second time.
        ((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).cancelAll();
        widgets().createWidget(WidgetProvider.class, R.layout.widget_current_layout);
        runStartedService(WidgetService.class);
        // The counter reaching 2 shows the second service run has got as far as the first, so the
        // null check below does not run before that service could have posted.
        waitUntil(() -> WeatherServiceCallsCounter.retrieveServiceCalls(app) == 2);
        assertNull(notifications().getNotification(2));
    }

    @Test
    public void failedLoadPostsTheWidgetErrorNotification() throws Exception {
        String endpoint = System.getProperty("forecast.endpoint");
        // Binding port 0 picks a free port, and closing the socket at the end of this block leaves
        // a loopback port with nothing listening, so requests there fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("forecast.endpoint", "http://127.0.0.1:" + closed.getLocalPort() + "/unreachable");
        }
        try {
            widgets().createWidget(WidgetProvider.class, R.layout.widget_current_layout);
            runStartedService(WidgetService.class);
            // The error notification may be posted after runStartedService returns, hence the wait
            // before its title is read.
            waitUntil(() -> notifications().getNotification(3) != null);
            assertEquals("Could not update the widget",
                    notifications().getNotification(3).extras.getString(Notification.EXTRA_TITLE));
            // The weekly widget's service, on the same unreachable endpoint, must also stop itself
            // and release its wake lock.
            assertServiceEnds(WidgetWeeklyProvider.class, R.layout.widget_weekly_layout, WidgetWeeklyService.class);
        } finally {
            System.setProperty("forecast.endpoint", endpoint);
        }
    }

    @Test
    public void widgetServicesEndWithoutLocationOrNetwork() throws Exception {
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        shadowOf(app).denyPermissions(permissions);
        assertServiceEnds(WidgetProvider.class, R.layout.widget_current_layout, WidgetService.class);
        assertServiceEnds(WidgetWeeklyProvider.class, R.layout.widget_weekly_layout, WidgetWeeklyService.class);
        assertServiceEnds(WidgetIconOnlyProvider.class, R.layout.widget_icon_only_layout, WidgetIconOnlyService.class);
        // No service call was counted, so each service stopped before fetching.
        assertEquals(0, WeatherServiceCallsCounter.retrieveServiceCalls(app));

        shadowOf(app).grantPermissions(permissions);
        // Location is granted again so that only the network is missing; a null active network
        // makes the device look offline to the services.
        shadowOf((ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertServiceEnds(WidgetProvider.class, R.layout.widget_current_layout, WidgetService.class);
        assertServiceEnds(WidgetWeeklyProvider.class, R.layout.widget_weekly_layout, WidgetWeeklyService.class);
        assertServiceEnds(WidgetIconOnlyProvider.class, R.layout.widget_icon_only_layout, WidgetIconOnlyService.class);
    }

    @Test
    public void weeklyWidgetShowsFourDays() throws Exception {
        View widget = placeWidget(WidgetWeeklyProvider.class, R.layout.widget_weekly_layout, WidgetWeeklyService.class,
                R.id.layout_holder_widget_weekly);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_weekly_loading_layout).getVisibility());
        // Day names are three letters with a capital, e.g. "Mon"; only the first and fourth of the
        // four days are checked.
        assertTrue(text(widget, R.id.widget_weekly_day_of_week_day1).matches("[A-Z][a-z]{2}"));
        assertTrue(text(widget, R.id.widget_weekly_day_of_week_day4).matches("[A-Z][a-z]{2}"));
        assertTrue(text(widget, R.id.widget_weekly_day4_temperature).matches("-?\\d+°C"));
        assertTrue(text(widget, R.id.widget_weekly_day4_rain_probability).matches("\\d+%"));
        assertNotNull(((ImageView) widget.findViewById(R.id.widget_weekly_day4_icon)).getDrawable());
    }

    @Test
    public void iconOnlyWidgetShowsIconAndTemperature() throws Exception {
        View widget = placeWidget(WidgetIconOnlyProvider.class, R.layout.widget_icon_only_layout,
                WidgetIconOnlyService.class, R.id.widget_icon_only_layout_holder);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_icon_only_loading_layout).getVisibility());
        assertTrue(text(widget, R.id.widget_icon_only_temperature_text).matches("-?\\d+°C"));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_icon_only_alert_icon).getVisibility());
    }
}
