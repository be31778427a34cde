// Stand-in for the forecast client library (not served), written from the app's calls:
// the weather at one time (now, an hour or a day). Times are Unix seconds; the 0..1 values and
// the sunrise/sunset times are kept as the strings the app parses.
package com.johnhiott.darkskyandroidlib.models;

import com.google.gson.annotations.SerializedName;

public class DataPoint {

    private long time;
    private String icon;
    private String summary;
    private double temperature;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperature;
    private String precipProbability;
    @SerializedName("cloudCover")
    private String cloudClover;
    private String humidity;
    private double windSpeed;
    private String sunriseTime;
    private String sunsetTime;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public String getSummary() {
        return summary;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getCloudClover() {
        return cloudClover;
    }

    public String getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }
}
