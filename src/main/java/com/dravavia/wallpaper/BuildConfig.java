package com.dravavia.wallpaper;

/**
 * The build constants Gradle would generate. This build has one (release) type, so the debug
 * output stays off.
 */
public final class BuildConfig {
    public static final boolean OKHTTP_DEBUG = false;
    public static final boolean LOG_DEBUG = false;
}
