package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport_upgrade). The served SDK is
 * obfuscated bytecode that the JVM rejects once Robolectric instruments it, and its service is
 * out of reach here, so this records the settings the app passes and reports nothing.
 */
public final class Bugly {

    private static String appId;
    private static boolean debug;
    private static boolean developmentDevice;

    private Bugly() {
    }

    public static void init(Context context, String appId, boolean debug) {
        Bugly.appId = appId;
        Bugly.debug = debug;
    }

    public static void setIsDevelopmentDevice(Context context, boolean developmentDevice) {
        Bugly.developmentDevice = developmentDevice;
    }
}
