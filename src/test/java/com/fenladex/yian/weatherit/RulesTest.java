/*
 * Unit-tests the pure helpers behind the screens: UIUpdater's icon and format mappings,
 * WeatherRequestSetter's request building, AlertNotificationChecker's alert and duplicate checks,
 * and LocationGetter's place naming. DataPoints are made from short Gson JSON that sets only the
 * fields each rule reads. The default locale and time zone are JVM-wide, so they are captured once
 * and restored after every test that changes them.
 */
package com.fenladex.yian.weatherit;

import android.location.Address;
import android.location.Location;

import com.fenladex.yian.weatheritsupportlibarary.LocationGetter;
import com.google.gson.Gson;
import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;
import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: formats, mappings, request settings and the alert check. */
public class RulesTest extends WeatherTestBase {

    /**
     * Captured when the class loads, before any test changes them.
     */
    private static final Locale DEVICE_LOCALE = Locale.getDefault();
    private static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void restoreDevice() {
        Locale.setDefault(DEVICE_LOCALE);
        TimeZone.setDefault(DEVICE_ZONE);
    }

    /**
     * Gson's fromJson reads leniently, so unquoted names and single quotes work. Fields left out
     * keep their defaults.
     */
    private static DataPoint point(String json) {
        return new Gson().fromJson(json, DataPoint.class);
    }

    /**
     * weather_unit is the key both UIUpdater and WeatherRequestSetter read.
     */
    private void useUnit(int unit) {
        app.getSharedPreferences("settings", 0).edit().putInt("weather_unit", unit).commit();
    }

    @Test
    public void iconsAndBackgroundsFollowTheIconCode() {
        assertEquals(R.drawable.icon_rain, UIUpdater.UpdateWeatherIcon(point("{icon:'rain'}")));
        assertEquals(R.drawable.icon_partly_cloudy_night, UIUpdater.UpdateWeatherIcon(point("{icon:'partly-cloudy-night'}")));
        assertEquals(R.drawable.background_fog, UIUpdater.UpdateBackgroundImage(point("{icon:'fog'}")));
        // Plain cloudy shares the partly cloudy day background.
        assertEquals(R.drawable.background_partial_cloudy_day, UIUpdater.UpdateBackgroundImage(point("{icon:'cloudy'}")));
        // The background mapping also accepts a DataBlock, using its own icon code.
        assertEquals(R.drawable.background_snow,
                UIUpdater.UpdateBackgroundImage(new Gson().fromJson("{icon:'snow'}", DataBlock.class)));
        assertEquals(R.mipmap.wearable_hail, UIUpdater.UpdateWearableBackground(point("{icon:'hail'}")));
        // Unknown codes fall back to their own defaults.
        assertEquals(R.drawable.icon_clear_day, UIUpdater.UpdateWeatherIcon(point("{icon:'meteor'}")));
        assertEquals(R.drawable.background_unknown, UIUpdater.UpdateBackgroundImage(point("{icon:'meteor'}")));
        assertEquals(R.mipmap.wearable_partly_cloudy_day, UIUpdater.UpdateWearableBackground(point("{icon:'meteor'}")));
    }

    @Test
    public void valuesRoundToTheNearestWholeNumber() {
        // Rounding goes to the nearest integer: 21.67 gives 22, 21.4 gives 21, -3.7 gives -4,
        // 0.456 becomes 45.6% and then 46%, and 5.5 gives 6, so halves round up.
        assertEquals("22°C", UIUpdater.UpdateCurrentTemperature(point("{temperature:21.67}"), app));
        assertEquals("21°C", UIUpdater.UpdateMaxTemperature(point("{temperatureMax:21.4}"), app));
        assertEquals("-4°C", UIUpdater.UpdateMinTemperature(point("{temperatureMin:-3.7}"), app));
        assertEquals("46%", UIUpdater.UpdateRainProbability(point("{precipProbability:0.456}")));
        assertEquals("80%", UIUpdater.UpdateCloudCoverage(point("{cloudCover:0.8}")));
        assertEquals("62%", UIUpdater.UpdateHumidity(point("{humidity:0.62}")));
        assertEquals("6m/s", UIUpdater.UpdateWindSpeed(point("{windSpeed:5.5}"), app));
    }

    @Test
    public void unitSuffixesFollowTheStoredUnit() {
        // The arrays are index-aligned with units. Unit 0 is Fahrenheit with mph; units 1 to 3 are
        // Celsius with m/s, km/h and mph respectively; unit 7 falls outside the mapping and gets
        // no suffix.
        String[] temperatures = {"°F", "°C", "°C", "°C", ""};
        String[] winds = {"mph", "m/s", "km/h", "mph", ""};
        int[] units = {0, 1, 2, 3, 7};
        for (int i = 0; i < units.length; i++) {
            useUnit(units[i]);
            assertEquals("10" + temperatures[i], UIUpdater.UpdateApparentTemperature(point("{apparentTemperature:10}"), app));
            assertEquals("3" + winds[i], UIUpdater.UpdateWindSpeed(point("{windSpeed:3}"), app));
        }
    }

    @Test
    public void timesAndDayNamesUseTheDeviceZone() {
        // The US locale gives English day names, and the Athens zone makes the formatted times
        // differ from UTC.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
        // 2026-12-14 05:30:15 UTC, a Monday.
        DataPoint day = point("{time:1797226215,sunriseTime:'1797226215',sunsetTime:'1797262200'}");
        assertEquals("07:30", UIUpdater.UpdateHourOfDay(day));
        assertEquals("07:30", UIUpdater.UpdateSunrise(day));
        assertEquals("17:30", UIUpdater.UpdateSunset(day));
        assertEquals("Monday", UIUpdater.UpdateNameOfDay(day));
        assertEquals("Mon", UIUpdater.UpdateNameOfDayShort(day));
        // The expiry check takes a bare epoch-seconds long and keeps the seconds in its output.
        assertEquals("Expires at 07:30:15", UIUpdater.UpdateExpiresAt(1797226215L));
    }

    @Test
    public void requestTakesTheStoredUnitsTheDeviceLanguageAndThePlace() {
        Location location = new Location("test");
        location.setLatitude(37.98);
        location.setLongitude(-23.72);
        // Index-aligned with units. Unit 9 has no mapping and falls back to SI, the same as unit
        // 1.
        Request.Units[] expected = {Request.Units.US, Request.Units.SI, Request.Units.CA, Request.Units.UK, Request.Units.SI};
        int[] units = {0, 1, 2, 3, 9};
        for (int i = 0; i < units.length; i++) {
            useUnit(units[i]);
            assertEquals(expected[i], WeatherRequestSetter.initializeRequest(location, app).getUnits());
        }
        // The language is chosen from the locale's language alone, so Brazilian Portuguese maps to
        // PORTUGUESE.
        Locale.setDefault(new Locale("pt", "BR"));
        Request request = WeatherRequestSetter.initializeRequest(location, app);
        assertEquals(Request.Language.PORTUGUESE, request.getLanguage());
        // Latitude and longitude are carried in the request as strings.
        assertEquals("37.98", request.getLat());
        assertEquals("-23.72", request.getLng());
        Locale.setDefault(Locale.GERMAN);
        assertEquals(Request.Language.GERMAN, WeatherRequestSetter.initializeRequest(location, app).getLanguage());
        // Finnish has no mapping and falls back to English.
        Locale.setDefault(new Locale("fi"));
        assertEquals(Request.Language.ENGLISH, WeatherRequestSetter.initializeRequest(location, app).getLanguage());
    }

    @Test
    public void alertCheckTellsNoneNewAndDuplicateAlerts() {
        Gson gson = new Gson();
        // A missing alerts list and an empty one both count as no alerts.
        assertFalse(AlertNotificationChecker.weatherResponseHasAlerts(gson.fromJson("{}", WeatherResponse.class)));
        assertFalse(AlertNotificationChecker.weatherResponseHasAlerts(gson.fromJson("{alerts:[]}", WeatherResponse.class)));
        WeatherResponse frost = gson.fromJson("{alerts:[{title:'Frost',description:'d',time:1,expires:2}]}", WeatherResponse.class);
        WeatherResponse wind = gson.fromJson("{alerts:[{title:'Wind',description:'d',time:1,expires:2}]}", WeatherResponse.class);
        assertTrue(AlertNotificationChecker.weatherResponseHasAlerts(frost));

        // The first check of an alert reports it as new and records it, so the identical second
        // check is a duplicate. Checking the wind alert replaces the record, which makes frost new
        // again; the check keeps only the last alert it saw.
        assertFalse(AlertNotificationChecker.isAlertNotificationDublicate(frost, app));
        assertTrue(AlertNotificationChecker.isAlertNotificationDublicate(frost, app));
        assertFalse(AlertNotificationChecker.isAlertNotificationDublicate(wind, app));
        assertFalse(AlertNotificationChecker.isAlertNotificationDublicate(frost, app));
    }

    @Test
    public void placesWithoutLocalityAreNamedByTheirNextName() {
        // The name falls back in order: locality, then admin area, then feature name. Each setter
        // below shows the next name up taking over.
        Address address = new Address(Locale.US);
        address.setFeatureName("Mount Olympus");
        assertEquals("Mount Olympus", LocationGetter.formatLocalityString(address));
        address.setAdminArea("Thessaly");
        assertEquals("Thessaly", LocationGetter.formatLocalityString(address));
        address.setLocality("Litochoro");
        assertEquals("Litochoro", LocationGetter.formatLocalityString(address));

        Location athens = new Location("test");
        athens.setLatitude(37.9);
        athens.setLongitude(23.7);
        // Looks up the address for coordinates in Athens and expects "Athens" as the first
        // result's locality.
        assertEquals("Athens", LocationGetter.getLocationAddress(athens, app).get(0).getLocality());
    }
}
