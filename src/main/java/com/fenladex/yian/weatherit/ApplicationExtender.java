/*
 * Serves as a process-wide in-memory store for the current address and weather response, reached
 * through a static instance that is set when the application starts.
 */
package com.fenladex.yian.weatherit;

import android.app.Application;
import android.location.Address;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

public class ApplicationExtender extends Application {

    private static ApplicationExtender instance;

    private Address address;
    private WeatherResponse weatherResponse;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public WeatherResponse getWeatherResponse() {
        return weatherResponse;
    }

    public void setWeatherResponse(WeatherResponse weatherResponse) {
        this.weatherResponse = weatherResponse;
    }

    public static ApplicationExtender getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Before this runs, getInstance returns null; the stored values last only as long as the
        // process.
        instance = this;
    }
}
