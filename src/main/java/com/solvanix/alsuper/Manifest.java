/*
 * Holds a permission name as a string constant inside a nested permission class.
 */
package com.solvanix.alsuper;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "a.b.c.d.permission.MAPS_RECEIVE";
    }
}
