// Stand-in for the forecast client library (not served), written from the app's calls:
// the place, units and language of one forecast request.
package com.johnhiott.darkskyandroidlib.models;

public class Request {

    public enum Units {
        US("us"), SI("si"), CA("ca"), UK("uk2");

        public final String value;

        Units(String value) {
            this.value = value;
        }
    }

    public enum Language {
        ENGLISH("en"), GERMAN("de"), SPANISH("es"), FRENCH("fr"), ITALIAN("it"), DUTCH("nl"),
        POLISH("pl"), PORTUGUESE("pt"), RUSSIAN("ru"), TURKISH("tr"), CHINESE("zh"), GREEK("el");

        public final String value;

        Language(String value) {
            this.value = value;
        }
    }

    private String lat;
    private String lng;
    private Units units = Units.US;
    private Language language = Language.ENGLISH;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
