package com.dravavia.init;

/**
 * The build constants Gradle would generate for this library; its debug logging stays off.
 */
public final class BuildConfig {
    public static final boolean GLIDE_DEBUG = false;
}
