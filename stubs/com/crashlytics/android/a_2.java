// Stand-in for the obfuscated form of the crash-report SDK facade; its members hand on to Crashlytics.
package com.crashlytics.android;

public class a_2 extends Crashlytics {
    public static void a(String key, boolean value) {
        setBool(key, value);
    }

    public static void e() {
    }
}
