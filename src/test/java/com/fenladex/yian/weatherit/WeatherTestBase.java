/*
 * Shared fixture for the Robolectric tests. It starts one ForecastServer per test class and puts
 * the server's address in the forecast.endpoint system property the app loads from. Before each
 * test it grants both location permissions and simulates a GPS fix. waitUntil, text and
 * snackbarText are the helpers the tests use to advance the main looper and read views.
 */
package com.fenladex.yian.weatherit;

import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.fenladex.yian.weatherit.host.ForecastServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the forecast server stand-in on a free loopback port, location permissions and a
 * device location (Paris by default), and waiting on the main looper for asynchronous loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {

    /**
     * Static, so every test in a class shares one server, and getLastQuery reflects the most
     * recent request from any of them.
     */
    protected static ForecastServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ForecastServer();
        // start() returns the endpoint that the app's requests are sent to.
        System.setProperty("forecast.endpoint", server.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpDevice() throws Exception {
        // The support library's SnackbarManager outlives a test: a snackbar left current by an
        // earlier test would hold the next one back, by a weak reference only.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"),
                "sSnackbarManager", null);
        // Each test gets a fresh application from Robolectric.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        // Paris is the default; tests that need another place call setDeviceLocation again before
        // opening the app.
        setDeviceLocation(48.8566, 2.3522);
    }

    protected void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Robolectric's simulateLocation delivers the fix as the GPS provider's location.
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper's clock by 100 ms and then sleeps 50 ms of real
        // time. 400 rounds therefore allow about 20 s of real waiting and 40 s of looper time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            // The real sleep lets other threads, such as the server and the service worker, make
            // progress between looper runs.
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view reaches every view in the activity's window, including the
     * toolbar.
     */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the snackbar shown under the given root view, or null. */
    protected static String snackbarText(View root) {
        // Idles first, so any pending post that shows the snackbar has run before the search.
        shadowOf(Looper.getMainLooper()).idle();
        // The search starts from the root view, so it finds the snackbar even when it sits in an
        // ancestor of the given view.
        TextView text = (TextView) root.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
