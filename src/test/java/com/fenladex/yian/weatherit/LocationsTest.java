/*
 * Drives the saved-places flow under Robolectric through the real screens. It searches from
 * ManageLocationActivity, adds from ShowResultsActivity, chooses or deletes a saved place, and
 * checks that MainActivity then loads the chosen forecast. The tests share state with the app only
 * through locations.xml, read and written with FileInitializer, and through the saved_location
 * preferences, which MainActivity reads on each load.
 */
package com.fenladex.yian.weatherit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenladex.yian.weatheritsupportlibarary.FileInitializer;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddress;
import com.fenladex.yian.weatheritsupportlibarary.SerializableAddressList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsTest extends WeatherTestBase {

    private String locationsFile() {
        // The path where the saved places are kept, inside the application's data folder.
        return app.getApplicationInfo().dataDir + "/locations.xml";
    }

    private ManageLocationActivity openManageLocations() {
        // Builds and resumes a fresh screen each time rather than reusing an earlier one.
        return Robolectric.buildActivity(ManageLocationActivity.class).setup().get();
    }

    /** Types the query into the search field of the manage-locations screen and submits it. */
    private void search(ManageLocationActivity activity, String query) {
        // Passing true submits the query, as pressing search on the keyboard does, which fires the
        // search view's submit listener.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.location_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    /** Searches a place and opens its results screen, as the user does from the main menu. */
    private ShowResultsActivity searchAndShowResults(String query) {
        ManageLocationActivity manage = openManageLocations();
        search(manage, query);
        // The search starts the results screen through an intent. The test takes that intent from
        // the shadow and uses it to build the screen.
        Intent results = shadowOf(manage).getNextStartedActivity();
        return Robolectric.buildActivity(ShowResultsActivity.class, results).setup().get();
    }

    private View card(RecyclerView recycler, int position) {
        // Measuring and laying out at 320 by 1000 pixels makes the RecyclerView create its child
        // cards, so getChildAt can return them. A card outside the laid-out area would be null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 1000);
        return recycler.getChildAt(position);
    }

    @Test
    public void menuOpensSavedPlacesAndSearchShowsResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts ManageLocationActivity. The captured intent is then used to build
        // that screen.
        shadowOf(main).clickMenuItem(R.id.action_manage_locations);
        Intent manageIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageLocationActivity.class.getName(), manageIntent.getComponent().getClassName());
        ManageLocationActivity manage = Robolectric.buildActivity(ManageLocationActivity.class, manageIntent).setup().get();

        // An accented, padded query still finds the place.
        search(manage, "  Zürich ");
        Intent results = shadowOf(manage).getNextStartedActivity();
        assertEquals(ShowResultsActivity.class.getName(), results.getComponent().getClassName());
        ShowResultsActivity show = Robolectric.buildActivity(ShowResultsActivity.class, results).setup().get();
        RecyclerView list = (RecyclerView) show.findViewById(R.id.results_locations_recycler_view);
        // Exactly one match is expected, and it keeps its accented locality.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Zürich", text(card(list, 0), R.id.locality_text_view));
    }

    @Test
    public void searchWithoutMatchShowsSnackbar() {
        ManageLocationActivity manage = openManageLocations();
        search(manage, "Atlantis");
        // No results screen starts when nothing matches; instead the message appears over the
        // saved-places list.
        assertNull(shadowOf(manage).getNextStartedActivity());
        assertEquals("No location found", snackbarText(manage.findViewById(R.id.locations_recycler_view)));
    }

    @Test
    public void addingAResultSavesItOnceOnly() {
        ShowResultsActivity show = searchAndShowResults("montreal");
        View addButton = card((RecyclerView) show.findViewById(R.id.results_locations_recycler_view), 0)
                .findViewById(R.id.add_location_button);

        // The first click saves the place and writes the file at once, so it can be read back
        // right away.
        addButton.performClick();
        assertEquals("Location saved", snackbarText(addButton));
        SerializableAddressList saved = FileInitializer.readFileFromDataFolder(locationsFile());
        assertEquals(1, saved.entries.size());
        assertEquals("Montréal", saved.entries.get(0).getmLocality());
        // Compared within 0.1 degrees of 45.5.
        assertEquals(45.5, saved.entries.get(0).getmLatitude(), 0.1);

        // A second click on the same result adds no duplicate, so the file still holds one entry.
        addButton.performClick();
        assertEquals("Location already on list", snackbarText(addButton));
        assertEquals(1, FileInitializer.readFileFromDataFolder(locationsFile()).entries.size());
    }

    @Test
    public void savedPlaceAndDeviceLocationSwitchTheForecast() throws Exception {
        ShowResultsActivity show = searchAndShowResults("tokyo");
        card((RecyclerView) show.findViewById(R.id.results_locations_recycler_view), 0)
                .findViewById(R.id.add_location_button).performClick();
        // With no place selected, the main screen loads the device location, which shows as Paris
        // in this test.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "Paris".equals(text(main.get(), R.id.locality_text_view)));

        // Pausing first means the later resume runs onResume again, as returning from another
        // screen does.
        main.pause();
        ManageLocationActivity manage = openManageLocations();
        RecyclerView saved = (RecyclerView) manage.findViewById(R.id.locations_recycler_view);
        // Tapping the saved card's locality selects that place. The preferences get the flag, the
        // name and the coordinate bits, and the screen finishes.
        card(saved, 0).findViewById(R.id.locality_text_view).performClick();
        SharedPreferences prefs = app.getSharedPreferences("saved_location", 0);
        assertTrue(prefs.getBoolean("saved_location", false));
        assertEquals("Tokyo", prefs.getString("saved_locality", ""));
        // The longitude is restored from its long bits and should be near 139.69 for Tokyo.
        assertEquals(139.69, Double.longBitsToDouble(prefs.getLong("saved_longitude", 0)), 0.1);
        assertTrue(manage.isFinishing());

        // Back on the main screen every tab shows the forecast of the saved place.
        main.resume();
        // This passes only if selecting the place cleared the stored forecast, since onResume
        // loads only when the forecast is null.
        waitUntil(() -> "Tokyo".equals(text(main.get(), R.id.locality_text_view)));
        RecyclerView daily = (RecyclerView) main.get().findViewById(R.id.daily_recycler);
        RecyclerView hourly = (RecyclerView) main.get().findViewById(R.id.hourly_recycler);
        // The hourly and daily lists fill after the locality does, so the test waits until both
        // have rows.
        waitUntil(() -> daily.getChildCount() > 0 && hourly.getChildCount() > 0);
        // The first rows are checked against the UIUpdater formatting of the stored forecast's
        // first daily and hourly entries. Both sides therefore use the same unit settings.
        assertEquals(UIUpdater.UpdateMaxTemperature(ApplicationExtender.getInstance().getWeatherResponse()
                .getDaily().getData().get(0), app), text(daily.getChildAt(0), R.id.daily_temperature_text_view));
        assertEquals(UIUpdater.UpdateApparentTemperature(ApplicationExtender.getInstance().getWeatherResponse()
                .getHourly().getData().get(0), app), text(hourly.getChildAt(0), R.id.hourly_temperature_text_view));

        // The locality text goes back to the device location.
        main.pause();
        manage = openManageLocations();
        // Tapping the first locality view found on this screen turns the saved flag off, switching
        // back to the device location.
        manage.findViewById(R.id.locality_text_view).performClick();
        assertFalse(prefs.getBoolean("saved_location", true));
        main.resume();
        waitUntil(() -> "Paris".equals(text(main.get(), R.id.locality_text_view)));
    }

    @Test
    public void trashButtonDeletesTheSavedPlace() {
        // Two places with only a locality set; their null fields are left out of the file.
        SerializableAddressList places = new SerializableAddressList();
        for (String name : new String[]{"Oslo", "Athens"}) {
            SerializableAddress place = new SerializableAddress();
            place.setmLocality(name);
            places.entries.add(place);
        }
        FileInitializer.saveAddresFile(places, new File(locationsFile()));
        ManageLocationActivity manage = openManageLocations();
        RecyclerView saved = (RecyclerView) manage.findViewById(R.id.locations_recycler_view);
        // The screen lists exactly what the file holds.
        assertEquals(2, saved.getAdapter().getItemCount());

        View trash = card(saved, 0).findViewById(R.id.remove_location_button);
        // Deleting the first card removes Oslo from both the adapter and the file, leaving Athens.
        trash.performClick();
        assertEquals("Location deleted", snackbarText(saved));
        assertEquals(1, saved.getAdapter().getItemCount());
        SerializableAddressList left = FileInitializer.readFileFromDataFolder(locationsFile());
        assertEquals(1, left.entries.size());
        assertEquals("Athens", left.entries.get(0).getmLocality());
    }

    @Test
    public void savedPlacesFileRoundTripsAndMayBeMissing() {
        // Before any save the file does not exist, which reads as an empty list.
        assertEquals(0, FileInitializer.readFileFromDataFolder(locationsFile()).entries.size());

        SerializableAddress place = new SerializableAddress();
        place.setmLocality("São Paulo");
        // The ampersand and quotes check that attribute escaping survives the round trip.
        place.setmAdminArea("SP & \"state\"");
        place.setmCountryCode("BR");
        place.setmFeatureName("São Paulo");
        // The seven-decimal coordinates are compared with zero tolerance, so their text form must
        // parse back exactly.
        place.setmLatitude(-23.5505199);
        place.setmLongitude(-46.6333094);
        // Only hasLatitude is set, so hasLongitude must read back false.
        place.setmHasLatitude(true);
        // An int field, written as text and parsed back with Integer.parseInt.
        place.setmMaxAddressLineIndex(2);
        SerializableAddressList places = new SerializableAddressList();
        places.entries.add(place);
        FileInitializer.saveAddresFile(places, new File(locationsFile()));

        SerializableAddress read = FileInitializer.readFileFromDataFolder(locationsFile()).entries.get(0);
        assertEquals("São Paulo", read.getmLocality());
        assertEquals("SP & \"state\"", read.getmAdminArea());
        assertEquals("BR", read.getmCountryCode());
        assertEquals(-23.5505199, read.getmLatitude(), 0);
        assertEquals(-46.6333094, read.getmLongitude(), 0);
        assertTrue(read.getmHasLatitude());
        assertFalse(read.getmHasLongitude());
        assertEquals(2, read.getmMaxAddressLineIndex());
    }
}
