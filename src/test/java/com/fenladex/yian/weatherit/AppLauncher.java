/*
 * Starts MainActivity under Robolectric and waits until the Now tab's locality becomes visible or
 * a snackbar appears. It then prints either the snackbar text or each Now-tab field by resource
 * entry name. If the wait fails, it prints that no forecast was shown and rethrows, failing the
 * test.
 */
package com.fenladex.yian.weatherit;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): runs the app in Robolectric against the forecast server stand-in
 * and prints what the Now tab shows, or the error if no forecast came.
 */
public class AppLauncher extends WeatherTestBase {

    @Test
    public void launch() throws Exception {
        // setup runs create, start and resume, so the forecast load in onResume begins here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        try {
            waitUntil(() -> activity.findViewById(R.id.locality_text_view).getVisibility() == View.VISIBLE
                    || snackbarText(activity.findViewById(R.id.viewpager)) != null);
        } catch (AssertionError e) {
            System.out.println("No forecast was shown.");
            throw e;
        }
        // The snackbar is checked first. A shown error ends the run before any field is read.
        String error = snackbarText(activity.findViewById(R.id.viewpager));
        if (error != null) {
            System.out.println("Error: " + error);
            return;
        }
        int[] ids = {R.id.locality_text_view, R.id.current_temperature_text_view, R.id.summary_text_view,
                R.id.max_temperature_text_view, R.id.min_temperature_text_view, R.id.rain_probability_text_view,
                R.id.wind_text_view, R.id.last_update_time_text_view};
        System.out.println("Now tab:");
        for (int id : ids) {
            // Each line pairs the view's resource entry name with its current text.
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
    }
}
