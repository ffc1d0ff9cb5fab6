/*
 * Wraps one private SharedPreferences file in static getters and putters, so any class can read
 * and write settings without a Context.
 */
package com.belnonex.gameguider.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

/**
 * The app's preferences, one shared file reached statically. {@link #init(Context)} must run
 * first (MainApplication does it); calling it again is harmless. Every put is applied at once and
 * reaches the registered change listeners.
 */
public class PreferenceHelper {

    private static final String FILE_NAME = "gameguider";

    /**
     * Set only by init, and every other method uses it, so any call before init throws
     * NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Uses the application context, so holding the preferences keeps no activity alive.
        // Repeated calls with the same file name get the same instance.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Getters read the in-memory values. A key stored under a different type throws
     * ClassCastException.
     */
    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right
        // afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** The preferences keep only a weak reference, so the caller must hold the listener. */
    public static void registerOnPrefChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners run on the main thread for keys changed through any editor of this file.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnPrefChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
