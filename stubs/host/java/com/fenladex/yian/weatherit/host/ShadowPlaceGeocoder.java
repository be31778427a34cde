// Stand-in for the device's geocoding service: a Robolectric shadow of android.location.Geocoder
// (registered in robolectric.properties) that answers from a small built-in table of places.
// Name searches are case- and accent-blind; point look-ups answer the nearest place.
package com.fenladex.yian.weatherit.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

    // locality, admin area, country code, latitude, longitude
    private static final Object[][] PLACES = {
            {"Paris", "Île-de-France", "FR", 48.8566, 2.3522},
            {"London", "England", "GB", 51.5074, -0.1278},
            {"Athens", "Attica", "GR", 37.9838, 23.7275},
            {"New York", "New York", "US", 40.7128, -74.0060},
            {"Tokyo", "Tokyo", "JP", 35.6762, 139.6503},
            {"Sydney", "New South Wales", "AU", -33.8688, 151.2093},
            {"Reykjavík", "Capital Region", "IS", 64.1466, -21.9426},
            {"Berlin", "Berlin", "DE", 52.5200, 13.4050},
            {"Oslo", "Oslo", "NO", 59.9139, 10.7522},
            {"Zürich", "Zürich", "CH", 47.3769, 8.5417},
            {"Montréal", "Québec", "CA", 45.5017, -73.5673},
            {"São Paulo", "São Paulo", "BR", -23.5505, -46.6333},
    };

    @RealObject
    private Geocoder realGeocoder;

    @Implementation
    protected static boolean isPresent() {
        // Always true here, whereas on a device the platform's isPresent is false when no
        // geocoding backend is installed.
        return true;
    }

    // Places whose name starts with the query come first, then those that contain it.
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // A null name throws NullPointerException from Normalizer here, where the platform's
        // Geocoder throws IllegalArgumentException.
        String query = normalize(locationName);
        List<Address> starts = new ArrayList<>();
        List<Address> contains = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Object[] place : PLACES) {
                String name = normalize((String) place[0]);
                if (name.startsWith(query)) {
                    starts.add(toAddress(place));
                } else if (name.contains(query)) {
                    contains.add(toAddress(place));
                }
            }
        }
        starts.addAll(contains);
        return new ArrayList<>(starts.subList(0, Math.min(Math.max(maxResults, 0), starts.size())));
    }

    // The nearest place on the sphere (central angle by the spherical law of cosines).
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // There is no range check here, whereas the platform throws IllegalArgumentException for a
        // latitude outside ±90 or a longitude outside ±180. This always returns the nearest table
        // place, at most one whatever maxResults says.
        List<Address> result = new ArrayList<>();
        Object[] nearest = null;
        double nearestAngle = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double lat1 = Math.toRadians(latitude);
            double lat2 = Math.toRadians((Double) place[3]);
            double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2)
                    * Math.cos(Math.toRadians((Double) place[4] - longitude));
            double angle = Math.acos(Math.max(-1, Math.min(1, cos)));
            if (angle < nearestAngle) {
                nearestAngle = angle;
                nearest = place;
            }
        }
        if (nearest != null && maxResults > 0) {
            result.add(toAddress(nearest));
        }
        return result;
    }

    private Address toAddress(Object[] place) {
        Locale locale = ReflectionHelpers.getField(realGeocoder, "mLocale");
        Address address = new Address(locale != null ? locale : Locale.getDefault());
        address.setLocality((String) place[0]);
        address.setFeatureName((String) place[0]);
        address.setAdminArea((String) place[1]);
        address.setCountryCode((String) place[2]);
        address.setLatitude((Double) place[3]);
        address.setLongitude((Double) place[4]);
        return address;
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }
}
