// Stand-in for the forecast client library (not served), written from the app's calls:
// sends a Request asynchronously through ForecastApi's Retrofit service.
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;

public class RequestBuilder {

    public void getWeather(Request request, Callback<WeatherResponse> callback) {
        ForecastApi api = ForecastApi.getInstance();
        api.service.getWeather(api.apiKey, request.getLat(), request.getLng(),
                request.getUnits().value, request.getLanguage().value, callback);
    }
}
