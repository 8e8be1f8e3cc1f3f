/*
 * Typed get and set wrappers over one private SharedPreferences file, reached through
 * GlobalContext's application context. GlobalContext.setAppContext must have run first
 * (MyApp.onCreate does it), or prefs() throws a NullPointerException. Every setter saves with
 * apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.obnelio.commonlib.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one SharedPreferences file of the application context.
 */
public final class PreferenceHelper {

    public static final String FILE_NAME = "zoomy_wifi";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs() {
        // Looked up on each call rather than held in a field, so there is no state here to set up.
        return GlobalContext.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
