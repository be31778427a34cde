/*
 * Reports whether the device has a network connection, so callers can skip a request that cannot
 * succeed.
 */
package com.fenladex.yian.weatheritsupportlibarary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks for the services the app needs before it calls them.
 */
public class ServicesChecker {

    //True when there is an active, connected network
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable. So does a network that is
        // still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
