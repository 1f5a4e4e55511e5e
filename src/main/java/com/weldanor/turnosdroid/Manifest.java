/*
 * Declares the app's C2D_MESSAGE permission name as a nested constant.
 */
package com.weldanor.turnosdroid;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.weldanor.turnosdroid.viggo.permission.C2D_MESSAGE";
    }

}
