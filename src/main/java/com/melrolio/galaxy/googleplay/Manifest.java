/*
 * Holds the app-specific messaging permission name as a compile-time string constant.
 */
package com.melrolio.galaxy.googleplay;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melrolio.galaxy.googleplay.permission.C2D_MESSAGE";
    }
}
