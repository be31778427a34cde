/*
 * Turns Dark Sky weather data into values a screen can show. It picks drawable or mipmap resource
 * ids from a point's icon string, and builds display strings for temperatures, percentages, wind
 * speed, weekdays and times. Every method is static and keeps no state; each reads only the
 * DataPoint, DataBlock or timestamp passed in, plus the saved settings. The temperature and wind
 * methods read the same "weather_unit" setting (default 1) that WeatherRequestSetter uses to
 * choose the request units, so the suffix they add matches the units the numbers came back in.
 * Timestamps arrive as Unix seconds and are shown in the device's default time zone.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.SharedPreferences;

import com.johnhiott.darkskyandroidlib.models.DataBlock;
import com.johnhiott.darkskyandroidlib.models.DataPoint;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UIUpdater {

    // Updates the background image
    public static int UpdateBackgroundImage(DataPoint weatherDataPoint) {
        // The icon string selects the background. Switching on a null String throws
        // NullPointerException, so the point must carry an icon.
        String imageName = weatherDataPoint.getIcon();
        int imageResourceName;
        switch (imageName) {
            case "clear-day":
                imageResourceName = R.drawable.background_clear_day;
                break;
            case "clear-night":
                imageResourceName = R.drawable.background_clear_night;
                break;
            case "rain":
                imageResourceName = R.drawable.background_rain;
                break;
            case "snow":
                imageResourceName = R.drawable.background_snow;
                break;
            case "sleet":
                imageResourceName = R.drawable.background_sleet;
                break;
            case "wind":
                imageResourceName = R.drawable.background_wind;
                break;
            case "cloudy":
                imageResourceName = R.drawable.background_partial_cloudy_day;
                break;
            case "partly-cloudy-day":
                imageResourceName = R.drawable.background_partial_cloudy_day;
                break;
            case "partly-cloudy-night":
                imageResourceName = R.drawable.background_partial_cloudy_night;
                break;
            case "hail":
                imageResourceName = R.drawable.background_hail;
                break;
            case "thunderstorm":
                imageResourceName = R.drawable.background_thunderstorm;
                break;
            case"tornado":
                imageResourceName = R.drawable.background_tornado;
                break;
            case "fog":
                imageResourceName = R.drawable.background_fog;
                break;
            default:
                // Any icon string not listed above falls back to the unknown background.
                imageResourceName = R.drawable.background_unknown;
                break;
        }
        return imageResourceName;
    }
    
    // Updates the background image for Datablock
    public static int UpdateBackgroundImage(DataBlock weatherDataBlock) {
        // Uses the same mapping as the DataPoint overload, keyed on the block's icon, so the two
        // switches need to change together to keep backgrounds consistent.
        String imageName = weatherDataBlock.getIcon();
        int imageResourceName;
        switch (imageName) {
            case "clear-day":
                imageResourceName = R.drawable.background_clear_day;
                break;
            case "clear-night":
                imageResourceName = R.drawable.background_clear_night;
                break;
            case "rain":
                imageResourceName = R.drawable.background_rain;
                break;
            case "snow":
                imageResourceName = R.drawable.background_snow;
                break;
            case "sleet":
                imageResourceName = R.drawable.background_sleet;
                break;
            case "wind":
                imageResourceName = R.drawable.background_wind;
                break;
            case "cloudy":
                imageResourceName = R.drawable.background_partial_cloudy_day;
                break;
            case "partly-cloudy-day":
                imageResourceName = R.drawable.background_partial_cloudy_day;
                break;
            case "partly-cloudy-night":
                imageResourceName = R.drawable.background_partial_cloudy_night;
                break;
            case "hail":
                imageResourceName = R.drawable.background_hail;
                break;
            case "thunderstorm":
                imageResourceName = R.drawable.background_thunderstorm;
                break;
            case"tornado":
                imageResourceName = R.drawable.background_tornado;
                break;
            case "fog":
                imageResourceName = R.drawable.background_fog;
                break;
            default:
                imageResourceName = R.drawable.background_unknown;
                break;
        }
        return imageResourceName;
    }
    
    // Updates the weather icon
    public static int UpdateWeatherIcon(DataPoint weatherDataPoint) {

        String imageName = weatherDataPoint.getIcon();
        int imageResourceName;
        switch (imageName) {
            case "clear-day":
                imageResourceName = R.drawable.icon_clear_day;
                break;
            case "clear-night":
                imageResourceName = R.drawable.icon_clear_night;
                break;
            case "rain":
                imageResourceName = R.drawable.icon_rain;
                break;
            case "snow":
                imageResourceName = R.drawable.icon_snow;
                break;
            case "sleet":
                imageResourceName = R.drawable.icon_sleet;
                break;
            case "wind":
                imageResourceName = R.drawable.icon_wind;
                break;
            case "cloudy":
                // Here "cloudy" gets its own icon_cloudy drawable.
                imageResourceName = R.drawable.icon_cloudy;
                break;
            case "partly-cloudy-day":
                imageResourceName = R.drawable.icon_partly_cloudy_day;
                break;
            case "partly-cloudy-night":
                imageResourceName = R.drawable.icon_partly_cloudy_night;
                break;
            case "hail":
                imageResourceName = R.drawable.icon_hail;
                break;
            case "thunderstorm":
                imageResourceName = R.drawable.icon_thunderstorm;
                break;
            case "tornado":
                imageResourceName = R.drawable.icon_tornado;
                break;
            case "fog":
                imageResourceName = R.drawable.icon_fog;
                break;
            default:
                // An unknown icon string shows the clear-day icon, since there is no separate
                // unknown icon.
                imageResourceName = R.drawable.icon_clear_day;
                break;
        }
        return imageResourceName;

    }

    // Updates the current temperature
    public static String UpdateCurrentTemperature(DataPoint weatherDataPoint, Context context) {

        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing setting reads as 1, the same default WeatherRequestSetter uses, so both treat
        // a fresh install as SI.
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);

        // The value is already in the unit the request asked for; only the suffix is added here.
        // For example, 21.67 becomes "22" and 21.4 becomes "21" (see roundDouble).
        String currentTemperatureString = String.valueOf(roundDouble(weatherDataPoint.getTemperature()));
        String tempUnit = "";
        // The indexes follow WeatherRequestSetter: 0 US, 1 SI, 2 CA, 3 UK. Only US reports
        // Fahrenheit, so 1 to 3 all get °C. Any other value matches no case and leaves the suffix
        // empty.
        switch (defaultWeatherUnit) {
            case 0:
                tempUnit = "°F";
                break;
            case 1:
                tempUnit = "°C";
                break;
            case 2:
                tempUnit = "°C";
                break;
            case 3:
                tempUnit = "°C";
                break;
        }
        // No space is inserted: 21.67 with unit 0 returns "22°F".
        return currentTemperatureString + tempUnit;
    }

    // Updates the max temperature
    public static String UpdateMaxTemperature(DataPoint weatherDataPoint,Context context) {

        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);

        // Same as UpdateCurrentTemperature but reads the point's maximum. For example, 29.5 with
        // unit 1 rounds to 30 and returns "30°C".
        String currentTemperatureString = String.valueOf(roundDouble(weatherDataPoint.getTemperatureMax()));
        String tempUnit = "";
        switch (defaultWeatherUnit) {
            case 0:
                tempUnit = "°F";
                break;
            case 1:
                tempUnit = "°C";
                break;
            case 2:
                tempUnit = "°C";
                break;
            case 3:
                tempUnit = "°C";
                break;
        }
        return currentTemperatureString + tempUnit;
    }

    // Updates the min temperature
    public static String UpdateMinTemperature(DataPoint weatherDataPoint, Context context) {
        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);

        // Reads the point's minimum. Math.round rounds halves up, so -0.5 gives 0 and returns
        // "0°C".
        String currentTemperatureString = String.valueOf(roundDouble(weatherDataPoint.getTemperatureMin()));
        String tempUnit = "";
        switch (defaultWeatherUnit) {
            case 0:
                tempUnit = "°F";
                break;
            case 1:
                tempUnit = "°C";
                break;
            case 2:
                tempUnit = "°C";
                break;
            case 3:
                tempUnit = "°C";
                break;
        }
        return currentTemperatureString + tempUnit;
    }

    // Updates the apparent temperature
    public static String UpdateApparentTemperature(DataPoint weatherDataPoint, Context context) {

        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);

        // Reads the apparent ("feels like") temperature, with the same rounding and suffix as the
        // other temperature methods.
        String currentTemperatureString = String.valueOf(roundDouble(weatherDataPoint.getApparentTemperature()));
        String tempUnit = "";
        switch (defaultWeatherUnit) {
            case 0:
                tempUnit = "°F";
                break;
            case 1:
                tempUnit = "°C";
                break;
            case 2:
                tempUnit = "°C";
                break;
            case 3:
                tempUnit = "°C";
                break;
        }
        return currentTemperatureString + tempUnit;
    }

    // Updates the rain probability
    public static String UpdateRainProbability(DataPoint weatherDataPoint) {
        // Probability arrives as a 0–1 string. For example, "0.456" becomes 45.6, then 46, then
        // "46%". Double.parseDouble throws on null or non-numeric text.
        String percipString = weatherDataPoint.getPrecipProbability();
        double doubleValue = Double.parseDouble(percipString) * 100;
        int tempValue = roundDouble(doubleValue);
        percipString = String.valueOf(tempValue);
        String unit = "%";
        return percipString+unit;
    }

    // Updates the cloud coverage
    public static String UpdateCloudCoverage(DataPoint weatherDataPoint) {
        String cloudCoverageString = weatherDataPoint.getCloudClover();
        // Uses the same 0–1 to percent conversion as the rain probability. For example, "0.75"
        // gives 75 and returns "75%".
        double doubleValue = Double.parseDouble(cloudCoverageString) * 100;
        int tempValue = roundDouble(doubleValue);
        cloudCoverageString = String.valueOf(tempValue);
        String unit = "%";
        return cloudCoverageString+unit;
    }

    // Updates the humidity
    public static String UpdateHumidity(DataPoint weatherDataPoint) {
        String humiditytring = weatherDataPoint.getHumidity();
        // Humidity is also a 0–1 fraction. For example, "0.834" becomes 83.4, rounds to 83 and
        // returns "83%".
        double doubleValue = Double.parseDouble(humiditytring) * 100;
        int tempValue = roundDouble(doubleValue);
        humiditytring = String.valueOf(tempValue);
        String unit = "%";
        return humiditytring+unit;
    }

    // Updates the wind speed
    public static String UpdateWindSpeed(DataPoint weatherDataPoint, Context context) {

        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Reads the same setting as the temperature methods, so the speed suffix matches the units
        // requested.
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);

        String windSpeedString = String.valueOf(weatherDataPoint.getWindSpeed());
        // The speed is turned into text and parsed back so it can be rounded like the other
        // values. For example, 3.6 becomes 4.
        int temp = roundDouble(Double.parseDouble(windSpeedString));
        String tempUnit = "";
        // The suffix follows the request units: US and UK both report mph, SI m/s and CA km/h. An
        // unmatched setting leaves the suffix empty.
        switch (defaultWeatherUnit) {
            case 0:
                tempUnit = "mph";
                break;
            case 1:
                tempUnit = "m/s";
                break;
            case 2:
                tempUnit = "km/h";
                break;
            case 3:
                tempUnit = "mph";
                break;
        }
        // Adding an int to a String concatenates with no space, giving for example "4m/s".
        return temp + tempUnit;
    }

    // Updates the sunrise time
    public static String UpdateSunrise(DataPoint dataPoint) {
        String unixTimeStampString = dataPoint.getSunriseTime();
        // Long.parseLong throws NumberFormatException if the sunrise text is null or not a number,
        // so the point must carry a sunrise time.
        long unixTimeStamp = Long.parseLong(unixTimeStampString);
        // The seconds are multiplied by 1000 because DateTime takes milliseconds. For example,
        // 3600 becomes 3,600,000 ms and prints "01:00" when the default zone is UTC. The zone is
        // the device's, not the forecast location's.
        DateTime sunrise = new DateTime(unixTimeStamp * 1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        return sunrise.toString("HH:mm");
    }

    // Updates the sunset time
    public static String UpdateSunset(DataPoint dataPoint) {
        String unixTimeStampString = dataPoint.getSunsetTime();
        long unixTimeStamp = Long.parseLong(unixTimeStampString);
        // Same conversion as UpdateSunrise, applied to the sunset time.
        DateTime sunset = new DateTime(unixTimeStamp * 1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        return sunset.toString("HH:mm");
    }

    // Updates the weather summary
    public static String UpdateSummary(DataPoint dataPoint) {
        return dataPoint.getSummary();
    }

    // Updates the name of the day
    public static String UpdateNameOfDay(DataPoint dataPoint) {
        // The weekday is taken from the sunrise timestamp, not the point's time, so this also
        // needs a sunrise value and throws without one.
        String unixTimeStampString = dataPoint.getSunriseTime();
        long unixTimeStamp = Long.parseLong(unixTimeStampString);
        DateTime dateTime = new DateTime(unixTimeStamp * 1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // The pattern "EEEE" prints the full weekday name in the default locale, for example
        // "Monday" in English.
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("EEEE");
        String nameOfDay = dtfOut.withLocale(Locale.getDefault()).print(dateTime);
        return nameOfDay;
    }

    // Updates the short name of the day
    public static String UpdateNameOfDayShort(DataPoint dataPoint) {
        String unixTimeStampString = dataPoint.getSunriseTime();
        long unixTimeStamp = Long.parseLong(unixTimeStampString);
        DateTime dateTime = new DateTime(unixTimeStamp * 1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // The pattern "EEE" gives the abbreviated weekday, for example "Mon" in English.
        DateTimeFormatter dtfOut = DateTimeFormat.forPattern("EEE");
        String nameOfDay = dtfOut.withLocale(Locale.getDefault()).print(dateTime);
        return nameOfDay;
    }

    // Updates the hour of the day of the weather data
    public static String UpdateHourOfDay(DataPoint dataPoint) {
        // getTime already returns a long, so unlike the sunrise and sunset methods there is no
        // parsing step.
        long unixTimeStamp = dataPoint.getTime();
        DateTime hourOfDay = new DateTime(unixTimeStamp*1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        // Prints in 24-hour HH:mm form in the device's time zone.
        return hourOfDay.toString("HH:mm");
    }

    // Gets the time the weather data expires
    public static String UpdateExpiresAt(long unixTimeStamp){
        // The argument is Unix seconds. Seconds are included in the output because expiry may be
        // minutes away.
        DateTime expiresAt = new DateTime(unixTimeStamp*1000).withZone(DateTimeZone.forTimeZone(TimeZone.getDefault()));
        return "Expires at " + expiresAt.toString("HH:mm:ss");
    }

    // Rounds Doubles
    private static int roundDouble(double d) {
        // Rounds to the nearest whole number. For example, 21.67 gives 22, 21.4 gives 21 and -3.7
        // gives -4.
        return (int) Math.round(d);
    }

    // Updates the wearable's background image
    public static int UpdateWearableBackground(DataPoint weatherDataPoint) {
        String imageName = weatherDataPoint.getIcon();
        int imageResourceName;
        switch (imageName) {
            case "clear-day":
                // These are mipmap resources, unlike the drawable ids returned by the other image
                // methods.
                imageResourceName = R.mipmap.wearable_clear_day;
                break;
            case "clear-night":
                imageResourceName = R.mipmap.wearable_clear_night;
                break;
            case "rain":
                imageResourceName = R.mipmap.wearable_rain;
                break;
            case "snow":
                imageResourceName = R.mipmap.wearable_snow;
                break;
            case "sleet":
                imageResourceName = R.mipmap.wearable_sleet;
                break;
            case "wind":
                imageResourceName = R.mipmap.wearable_wind;
                break;
            case "cloudy":
                imageResourceName = R.mipmap.wearable_cloudy;
                break;
            case "partly-cloudy-day":
                imageResourceName = R.mipmap.wearable_partly_cloudy_day;
                break;
            case "partly-cloudy-night":
                imageResourceName = R.mipmap.wearable_partly_cloudy_night;
                break;
            case "hail":
                imageResourceName = R.mipmap.wearable_hail;
                break;
            case "thunderstorm":
                imageResourceName = R.mipmap.wearable_thunderstorm;
                break;
            case "tornado":
                imageResourceName = R.mipmap.wearable_tornado;
                break;
            case "fog":
                imageResourceName = R.mipmap.wearable_fog;
                break;
            default:
                // An unknown icon string falls back to the partly-cloudy-day wearable image.
                imageResourceName = R.mipmap.wearable_partly_cloudy_day;
                break;
        }
        return imageResourceName;
    }

}
