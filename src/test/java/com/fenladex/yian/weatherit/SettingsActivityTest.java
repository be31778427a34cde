/*
 * Tests the settings screen: each control writes to the "settings" SharedPreferences, and the
 * tests read that file back. One test follows a unit change through to the next forecast load on
 * the main screen. Toasts, dialogs and snackbars are read through Robolectric's shadows. Each
 * openSettings call builds a new activity, but the preferences persist within a test, so a new
 * screen shows what the previous one stored.
 */
package com.fenladex.yian.weatherit;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;

import com.fenladex.yian.weatherit.util.IabHelper;
import com.fenladex.yian.weatheritsupportlibarary.WeatherServiceCallsCounter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends WeatherTestBase {

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("settings", 0);
    }

    @Test
    public void chosenUnitsAreStoredAndUsedByTheNextLoad() throws Exception {
        MainActivity main = MainActivityTest.openApp();
        // Selecting the menu item records a started intent, and the settings activity is then
        // built from that intent.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settingsIntent = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();

        activity.findViewById(R.id.unit_ca).performClick();
        // The settings screen uses the same unit codes RulesTest maps: 2 for CA and 0 for US.
        assertEquals(2, settings().getInt("weather_unit", -1));
        activity.findViewById(R.id.unit_us).performClick();
        assertEquals(0, settings().getInt("weather_unit", -1));
        // Changing units drops the held forecast, so the next open has to load again.
        assertNull(ApplicationExtender.getInstance().getWeatherResponse());

        MainActivity reloaded = MainActivityTest.openApp();
        // The reload asks for US units, and the screen shows Fahrenheit and mph.
        assertEquals("units=us&lang=en", server.getLastQuery());
        assertTrue(text(reloaded, R.id.current_temperature_text_view).matches("-?\\d+°F"));
        assertTrue(text(reloaded, R.id.wind_text_view).matches("\\d+mph"));
    }

    @Test
    public void alertsSwitchIsStored() {
        ((Switch) openSettings().findViewById(R.id.notifications_switch)).setChecked(true);
        // The switch is stored as soon as it changes, and a newly built screen reads it back as
        // checked.
        assertTrue(settings().getBoolean("is_notifications_enables", false));
        assertTrue(((Switch) openSettings().findViewById(R.id.notifications_switch)).isChecked());
    }

    @Test
    public void welcomeSwitchHidesTheTimeAndTheTimePickerStoresIt() {
        SettingsActivity activity = openSettings();
        // With no stored time, the label shows 10:00.
        assertEquals("Daily notification at 10:00", text(activity, R.id.notification_text));

        ((Switch) activity.findViewById(R.id.notifications_welcome_switch)).setChecked(false);
        // Turning the welcome switch off hides both the time button and its label, and stores
        // false.
        assertEquals(View.GONE, activity.findViewById(R.id.time_picker_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notification_text).getVisibility());
        assertFalse(settings().getBoolean("is_welcome_notifications_enables", true));
        ((Switch) activity.findViewById(R.id.notifications_welcome_switch)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_picker_button).getVisibility());
        assertTrue(settings().getBoolean("is_welcome_notifications_enables", false));

        activity.findViewById(R.id.time_picker_button).performClick();
        // The newest dialog is the time picker the button just opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(7, 5);
        // The positive button stores the hour and minute separately, and the label pads both to
        // two digits.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Daily notification at 07:05", text(activity, R.id.notification_text));
        assertEquals(7, settings().getInt("notification_hours", -1));
        assertEquals(5, settings().getInt("notification_minutes", -1));
    }

    @Test
    public void unitsImageToastsTheServiceCallCount() {
        // Two recorded calls produce the toast text exactly as shown, with no space after the
        // colon.
        WeatherServiceCallsCounter.addServiceCall(app);
        WeatherServiceCallsCounter.addServiceCall(app);
        openSettings().findViewById(R.id.settings_units_image).performClick();
        assertEquals("Calls made to service:2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeAdsIsUnpaidUnlessAlreadyOwned() {
        SettingsActivity activity = openSettings();
        activity.findViewById(R.id.remove_ads_button).performClick();
        // Without an owned SKU the purchase does not go through: a snackbar reports the failure
        // and the purchase flag is stored as false.
        assertEquals("Something went wrong", snackbarText(activity.findViewById(R.id.settings_layout)));
        assertFalse(settings().getBoolean("is_remove_ads_purchased", true));

        // A static setting on IabHelper, reset in finally so later tests see no owned SKU.
        IabHelper.setAlreadyOwnedSku("remove_ads");
        try {
            activity = openSettings();
            activity.findViewById(R.id.remove_ads_button).performClick();
            assertEquals("Ads are already removed", snackbarText(activity.findViewById(R.id.settings_layout)));
            // An owned SKU leads to the already-removed message and stores the purchase flag as
            // true.
            assertTrue(settings().getBoolean("is_remove_ads_purchased", false));
        } finally {
            IabHelper.setAlreadyOwnedSku(null);
        }
    }
}
