// Stand-in for the forecast client library (not served), written from the app's calls:
// a run of data points (hourly or daily) with its summary and icon.
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

public class DataBlock {

    private String summary;
    private String icon;
    private List<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
