/*
 * Reverse-geocodes a location through Android's Geocoder. Each result's locality is then replaced
 * by a display name from formatLocalityString: the first non-empty of locality, sub-admin area,
 * admin area and feature name.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns a location into addresses through the Geocoder and gives each address a name to show.
 */
public class LocationGetter {

    //The address of the location (at most one), with its locality formatted.
    //An empty list when the Geocoder fails
    public static List<Address> getLocationAddress(Location location, Context context) {
        List<Address> addresses = new ArrayList<>();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks for a single result. An IOException is printed and leaves the list empty.
            List<Address> results = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            // A null result is treated the same as no match.
            if (results != null) {
                addresses.addAll(results);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (Address address : addresses) {
            // The locality is overwritten in place, so every later reader of these Address objects
            // sees the display name.
            address.setLocality(formatLocalityString(address));
        }
        return addresses;
    }

    //The locality, or where there is none, the next name the address has
    public static String formatLocalityString(Address address) {
        // Example: locality null, sub-admin area empty and admin area Ontario gives Ontario.
        String[] names = {address.getLocality(), address.getSubAdminArea(),
                address.getAdminArea(), address.getFeatureName()};
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        // When all four are null or empty, the original locality (null or empty) is returned.
        return address.getLocality();
    }
}
