// Stand-in for the forecast client library (not served), written from the app's calls:
// one forecast answer as Gson reads it.
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

public class WeatherResponse {

    private DataPoint currently;
    private DataBlock hourly;
    private DataBlock daily;
    private List<AlertsBlock> alerts;

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }

    public List<AlertsBlock> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertsBlock> alerts) {
        this.alerts = alerts;
    }
}
