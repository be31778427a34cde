/*
 * Keeps at most one partial wake lock in a static field shared by the whole process. acquire does
 * nothing while a lock exists, and release drops it.
 */
package com.fenladex.yian.weatherit;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock for the services while they wait for location and weather data.
 */
public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WeatherIt:WakeLock");
        // Acquired without a timeout, so the lock stays held until release is called.
        wakeLock.acquire();
    }

    // Safe to call again after the lock is gone, as the services release it in several places.
    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
