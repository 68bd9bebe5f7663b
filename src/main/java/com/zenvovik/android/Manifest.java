/*
 * Exposes a single permission name as a compile-time string constant.
 */
package com.zenvovik.android;

public final class Manifest {

    public static final class permission {
        /**
         * The value is prefixed with the app's own package name.
         */
        public static final String C2D_MESSAGE = "com.zenvovik.android.permission.C2D_MESSAGE";
    }
}
