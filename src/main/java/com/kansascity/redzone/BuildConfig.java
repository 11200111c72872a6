package com.kansascity.redzone;

/**
 * The build's constants, as the Android build would generate them. This project is built as a
 * debug (development) build, so the settings screen shows its testing options.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.kansascity.redzone";

    private BuildConfig() {
    }
}
