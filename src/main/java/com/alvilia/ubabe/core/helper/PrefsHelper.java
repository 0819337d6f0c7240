/*
 * Static typed getters and setters over one private SharedPreferences file named "ubabe", opened
 * when the class is first used. Each put saves through apply(), which updates the in-memory values
 * at once and writes to disk in the background, so a get right after sees the new value.
 */
package com.alvilia.ubabe.core.helper;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alvilia.ubabe.core.App;

public class PrefsHelper {
    /**
     * Runs at class load, so App.getInstance() must already return the application by the first
     * call.
     */
    private static final SharedPreferences prefs = App.getInstance().getSharedPreferences("ubabe", Activity.MODE_PRIVATE);

    /**
     * Private so the class is used only through its static methods.
     */
    private PrefsHelper() {
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
