/*
 * Permission name constants for C2D and JPush messages, under the app's own package prefix.
 */
package com.jaldano.aow.library;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.jaldano.aow.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.jaldano.aow.permission.JPUSH_MESSAGE";
    }
}
