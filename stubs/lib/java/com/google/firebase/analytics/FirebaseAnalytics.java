// Stand-in for Firebase Analytics: an analytics service, not served here. It sends nothing and
// keeps the user properties it is given in memory.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    // A null value clears the property.
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            // Values of any length are kept here, while Firebase limits names to 24 and values to
            // 36 characters.
            userProperties.put(name, value);
        }
    }
}
