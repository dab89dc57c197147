/*
 * Declares the app's cloud-to-device message permission name as a constant.
 */
package com.dorrerio.smsfriend;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorrerio.smsfriend.permission.C2D_MESSAGE";
    }
}
