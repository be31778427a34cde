// Stand-in for Google Play services' LocationServices: the served library only talks to the
// Google Play services app, which is absent here. The fused provider hands on to the platform
// LocationManager and answers its newest last-known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        // The newest last-known fix among all providers, or null when there is none.
        public Location getLastLocation(GoogleApiClient client) {
            // The client is never checked for a connection here, whereas Google Play services
            // needs it connected at the time of the call.
            LocationManager manager = (LocationManager)
                    client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                } catch (SecurityException e) {
                    // No permission for this provider: skip it.
                }
            }
            return newest;
        }
    }
}
