// Stand-in for the forecast client library (not served), written from the app's calls:
// one weather alert. time and expires are Unix seconds.
package com.johnhiott.darkskyandroidlib.models;

public class AlertsBlock {

    private String title;
    private String description;
    private long time;
    private long expires;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }
}
