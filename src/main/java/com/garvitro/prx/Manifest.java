/*
 * Permission name strings, each prefixed with the application id, kept as constants for code that
 * checks or requests them.
 */
package com.garvitro.prx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvitro.prx.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.garvitro.prx.permission.MAPS_RECEIVE";
    }
}
