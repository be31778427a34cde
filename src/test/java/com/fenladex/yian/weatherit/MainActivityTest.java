/*
 * Drives the main screen end to end under Robolectric against the local forecast server that
 * WeatherTestBase starts. Each test builds MainActivity, runs the main looper until the expected
 * state appears, and then reads views, started intents, posted notifications, widget views or
 * snackbars. Tests that change the device location, the placed widgets or the forecast.endpoint
 * property do so before the activity is built, so the load that setup() starts already sees them.
 * Most assertions rely on the Paris location that the base class sets before every test.
 */
package com.fenladex.yian.weatherit;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenladex.yian.weatherit.host.ForecastServer;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends WeatherTestBase {

    /** Opens the app and waits until the Now tab shows the loaded forecast. */
    static MainActivity openApp() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.locality_text_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void opensAndShowsTheForecastForTheDeviceLocation() throws Exception {
        MainActivity activity = openApp();

        // The remaining checks match formats rather than values, so any numbers the server returns
        // pass; the optional minus sign admits temperatures below zero.
        assertEquals("Paris", text(activity, R.id.locality_text_view));
        assertTrue(text(activity, R.id.current_temperature_text_view).matches("-?\\d+°C"));
        assertTrue(text(activity, R.id.max_temperature_text_view).matches("-?\\d+°C"));
        assertTrue(text(activity, R.id.rain_probability_text_view).matches("\\d+%"));
        assertTrue(text(activity, R.id.humidity_text_view).matches("\\d+%"));
        assertTrue(text(activity, R.id.wind_text_view).matches("\\d+m/s"));
        assertTrue(text(activity, R.id.sunrise_text_view).matches("\\d\\d:\\d\\d"));
        assertTrue(text(activity, R.id.last_update_time_text_view).matches("Last updated at \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard).getVisibility());
        // Paris gets no alert from the forecast server, so no alert icon.
        assertEquals(View.GONE, activity.findViewById(R.id.alert_image_view).getVisibility());
        // Exactly one counted service call means the whole open, including both tabs that read the
        // forecast, fetched it only once.
        assertEquals(1, WeatherServiceCallsCounter.retrieveServiceCalls(app));
        // No unit is stored in settings here, so the request asks for SI units and English.
        assertEquals("units=si&lang=en", server.getLastQuery());
    }

    @Test
    public void fabTogglesTheDetailRowsAndCellsShowTooltips() throws Exception {
        MainActivity activity = openApp();
        View secondRow = activity.findViewById(R.id.second_row_details);
        // The second row starts hidden. One fab click shows it together with the third row and the
        // summary, and a second click hides it again.
        assertEquals(View.GONE, secondRow.getVisibility());

        activity.findViewById(R.id.detail_fab).performClick();
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.third_row_details).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.summary_text_view).getVisibility());
        activity.findViewById(R.id.detail_fab).performClick();
        assertEquals(View.GONE, secondRow.getVisibility());

        activity.findViewById(R.id.wind_layout).performClick();
        // The tooltip appears only after the looper runs, so the test waits for the popup before
        // reading it.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow tooltip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tooltip.isShowing());
        assertEquals(activity.getString(R.string.tooltip_wind_speed),
                ((TextView) tooltip.getContentView()).getText().toString());
    }

    @Test
    public void hourlyTabShowsOneCardPerHour() throws Exception {
        MainActivity activity = openApp();
        RecyclerView hourly = (RecyclerView) activity.findViewById(R.id.hourly_recycler);
        waitUntil(() -> hourly.getChildCount() > 0);

        // The adapter holds all 48 hourly items, but RecyclerView lays out only the cards that
        // fit, so only the first child is checked.
        assertEquals(48, hourly.getAdapter().getItemCount());
        View card = hourly.getChildAt(0);
        assertTrue(text(card, R.id.hourly_time_text_view).matches("\\d\\d:00"));
        assertTrue(text(card, R.id.hourly_temperature_text_view).matches("-?\\d+°C"));
        assertTrue(text(card, R.id.hourly_cloud_coverage_text_view).matches("\\d+%"));
        assertTrue(text(card, R.id.hourly_wind_text_view).matches("\\d+m/s"));
    }

    @Test
    public void dailyCardOpensTheDetailsOfThatDay() throws Exception {
        MainActivity activity = openApp();
        RecyclerView daily = (RecyclerView) activity.findViewById(R.id.daily_recycler);
        // The test waits for at least two laid-out children because it reads and clicks the second
        // card (index 1).
        waitUntil(() -> daily.getChildCount() > 1);
        assertEquals(8, daily.getAdapter().getItemCount());
        String dayName = text(daily.getChildAt(1), R.id.daily_name_of_day_text_view);

        daily.getChildAt(1).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // DayDetailsActivity itself from that intent and its extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayDetailsActivity.class.getName(), started.getComponent().getClassName());
        DayDetailsActivity details = Robolectric.buildActivity(DayDetailsActivity.class, started).setup().get();

        assertEquals("Weather for " + dayName, ((Toolbar) details.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Paris", text(details, R.id.daily_locality_text_view));
        // The card's temperature and the details screen's max temperature must come from the same
        // day.
        assertEquals(text(daily.getChildAt(1), R.id.daily_temperature_text_view),
                text(details, R.id.daily_max_temperature_text_view));
        assertTrue(text(details, R.id.daily_sunset_text_view).matches("\\d\\d:\\d\\d"));
        details.findViewById(R.id.daily_detail_fab).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.daily_second_row_details).getVisibility());

        // Recreated after the process was killed: no forecast is held, and the screen still opens.
        ApplicationExtender.getInstance().setWeatherResponse(null);
        // The same intent is reused with no forecast held by ApplicationExtender. The dashboard
        // must stay INVISIBLE rather than the screen failing to open.
        details = Robolectric.buildActivity(DayDetailsActivity.class, started).setup().get();
        assertEquals(View.INVISIBLE, details.findViewById(R.id.daily_dashboard).getVisibility());
    }

    @Test
    public void leavingBeforeTheForecastArrivesStopsTheTabsWaiting() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The three fragments are the tabs that wait for the forecast.
        assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
        controller.pause().stop().destroy();
        // The load outlives the destroyed activity and still stores its response on
        // ApplicationExtender. Waiting for that response means the following idle runs whatever
        // the load posted afterwards, and the test fails if any of it throws.
        waitUntil(() -> ApplicationExtender.getInstance().getWeatherResponse() != null);
        // The tabs' views are gone, so nothing may bind the forecast to them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void alertIconOpensTheAlertWithTheNotifiedExpiryTime() throws Exception {
        // Longyearbyen: the forecast server always gives a frost warning there.
        setDeviceLocation(78.22, 15.65);
        // setDeviceLocation has already replaced the Paris fix, so this load fetches the forecast
        // for the new coordinates.
        MainActivity activity = openApp();
        View alertIcon = activity.findViewById(R.id.alert_image_view);
        assertEquals(View.VISIBLE, alertIcon.getVisibility());

        alertIcon.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the alert icon started.
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, started).setup().get();

        assertEquals("Alerts", ((Toolbar) alert.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Frost Warning", text(alert, R.id.alert_title_text_view));
        assertTrue(text(alert, R.id.alert_summary_text_view).length() > 0);
        String expires = text(alert, R.id.alert_expires_at_text_view);
        // Unlike the other times on screen, the expiry format includes seconds.
        assertTrue(expires.matches("Expires at \\d\\d:\\d\\d:\\d\\d"));
        // The load also posted the alert notification: it shows the same expiry time.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE))
                .getNotification(2);
        // Id 2 is the alert notification; NotificationServiceTest shows the welcome notification
        // uses 1 and the error kind uses 3.
        assertNotNull(notification);
        assertEquals(expires, notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
    }

    @Test
    public void loadRefreshesEveryPlacedWidget() throws Exception {
        // The widgets are placed before the app opens, so the load finds all three and updates
        // them.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int current = widgets.createWidget(WidgetProvider.class, R.layout.widget_current_layout);
        int weekly = widgets.createWidget(WidgetWeeklyProvider.class, R.layout.widget_weekly_layout);
        int iconOnly = widgets.createWidget(WidgetIconOnlyProvider.class, R.layout.widget_icon_only_layout);

        MainActivity activity = openApp();

        String temperature = text(activity, R.id.current_temperature_text_view);
        assertEquals(temperature, text(widgets.getViewFor(current), R.id.widget_temperature_text));
        // The loading layout is hidden once the widget has received data.
        assertEquals(View.GONE, widgets.getViewFor(current).findViewById(R.id.widget_loading_layout).getVisibility());
        // The weekly widget's first day shows the same max temperature as the Now tab.
        assertEquals(text(activity, R.id.max_temperature_text_view),
                text(widgets.getViewFor(weekly), R.id.widget_weekly_day1_temperature));
        assertEquals(temperature, text(widgets.getViewFor(iconOnly), R.id.widget_icon_only_temperature_text));
    }

    @Test
    public void failedLoadShowsSnackbar() throws Exception {
        // The original value is kept so the finally block can restore it; the server and this
        // property are shared by every test in the class.
        String endpoint = System.getProperty("forecast.endpoint");
        // The server answers 404 for any other path.
        System.setProperty("forecast.endpoint", endpoint + "/missing");
        try {
            // openApp is not used here because it waits for the locality view, which never becomes
            // visible after a failed load.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View pager = activity.findViewById(R.id.viewpager);
            // snackbarText searches from the pager's root view, so it finds the snackbar wherever
            // it is attached in the window.
            waitUntil(() -> snackbarText(pager) != null);
            assertEquals("Something went wrong", snackbarText(pager));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.locality_text_view).getVisibility());
        } finally {
            System.setProperty("forecast.endpoint", endpoint);
        }
    }
}
