/*
 * Holds one permission name string as a constant, nested under a permission class.
 */
package com.fenladex.yian.weatherit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenladex.yian.weatherit.permission.C2D_MESSAGE";
    }
}
