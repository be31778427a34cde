// Stand-in for the forecast client library (not served), written from the app's calls:
// keeps the API key and a Retrofit 1.9 adapter for the endpoint named by the system property
// "forecast.endpoint" (e.g. "http://127.0.0.1:PORT", the loopback forecast server).
package com.johnhiott.darkskyandroidlib;

import com.johnhiott.darkskyandroidlib.models.Request;
import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public final class ForecastApi {

    private static final String ENDPOINT_PROPERTY = "forecast.endpoint";

    private static ForecastApi instance;

    final String apiKey;
    final ForecastService service;

    private ForecastApi(String apiKey, String endpoint) {
        this.apiKey = apiKey;
        this.service = new RestAdapter.Builder().setEndpoint(endpoint).build().create(ForecastService.class);
    }

    public static void create(String apiKey) {
        String endpoint = System.getProperty(ENDPOINT_PROPERTY);
        if (endpoint == null || endpoint.isEmpty()) {
            // Without the property this throws, whereas the library uses its own fixed endpoint
            // and needs only the key.
            throw new IllegalStateException("System property " + ENDPOINT_PROPERTY + " is not set");
        }
        instance = new ForecastApi(apiKey, endpoint);
    }

    static ForecastApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ForecastApi.create(apiKey) has not been called");
        }
        return instance;
    }

    interface ForecastService {
        @GET("/forecast/{key}/{lat},{lng}")
        void getWeather(@Path("key") String key, @Path("lat") String lat, @Path("lng") String lng,
                        @Query("units") String units, @Query("lang") String lang,
                        Callback<WeatherResponse> callback);
    }
}
