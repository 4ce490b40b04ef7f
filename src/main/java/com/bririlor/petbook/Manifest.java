/*
 * Holds the string name of the app's custom push-message permission.
 */
package com.bririlor.petbook;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.bririlor.petbook.permission.JPUSH_MESSAGE";
    }
}
