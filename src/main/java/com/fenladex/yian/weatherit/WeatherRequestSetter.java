/*
 * Builds a Dark Sky Request for a device location. It takes the units from the saved
 * "weather_unit" setting and the language from the device locale. The unit numbering here is the
 * same one UIUpdater reads to pick temperature and wind suffixes, so the two must keep the same
 * order. The request is returned with its coordinates set, without being sent.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.johnhiott.darkskyandroidlib.models.Request;

import java.util.Locale;

public class WeatherRequestSetter {

    /*
Initializes the request, along with units and language
 */
    public static Request initializeRequest(Location location, Context context){

        Request request = new Request();
        SharedPreferences settingsSharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A missing setting reads as 1, which selects SI below.
        int defaultWeatherUnit = settingsSharedPreferences.getInt("weather_unit", 1);
        // getLanguage gives the locale's lowercase language code, such as "de" for a German
        // locale, which the second switch matches.
        String language = Locale.getDefault().getLanguage();

        //Sets the units, defaults to SI
        switch (defaultWeatherUnit) {
            // The order 0 US, 1 SI, 2 CA, 3 UK must match UIUpdater's suffix switches. Values
            // outside 0–3 fall through to SI here.
            case 0:
                request.setUnits(Request.Units.US);
                break;
            case 1:
                request.setUnits(Request.Units.SI);
                break;
            case 2:
                request.setUnits(Request.Units.CA);
                break;
            case 3:
                request.setUnits(Request.Units.UK);
                break;
            default:
                request.setUnits(Request.Units.SI);
                break;
        }

        //Matches the language of the app, if its still not there defaults to English
        switch (language) {
            // Only these twelve codes are matched. Any other language, for example "ja", gets
            // English.
            case "en":
                request.setLanguage(Request.Language.ENGLISH);
                break;
            case "de":
                request.setLanguage(Request.Language.GERMAN);
                break;
            case "es":
                request.setLanguage(Request.Language.SPANISH);
                break;
            case "fr":
                request.setLanguage(Request.Language.FRENCH);
                break;
            case "it":
                request.setLanguage(Request.Language.ITALIAN);
                break;
            case "nl":
                request.setLanguage(Request.Language.DUTCH);
                break;
            case "pl":
                request.setLanguage(Request.Language.POLISH);
                break;
            case "pt":
                request.setLanguage(Request.Language.PORTUGUESE);
                break;
            case "ru":
                request.setLanguage(Request.Language.RUSSIAN);
                break;
            case "tr":
                request.setLanguage(Request.Language.TURKISH);
                break;
            case "zh":
                request.setLanguage(Request.Language.CHINESE);
                break;
            case "el":
                request.setLanguage(Request.Language.GREEK);
                break;
            default:
                request.setLanguage(Request.Language.ENGLISH);
        }

        //Sets the latitude and longtitude
        request.setLat(String.valueOf(location.getLatitude()));
        // Coordinates are passed as decimal-degree strings, so 52.37 becomes "52.37". A null
        // location throws NullPointerException when the latitude is read on the line above.
        request.setLng(String.valueOf(location.getLongitude()));

        return request;
    }
}
