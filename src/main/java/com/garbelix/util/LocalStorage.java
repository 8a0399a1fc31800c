/*
 * Wraps one app-private SharedPreferences file with typed getters and setters; reads pass their
 * fallback default straight to the getter, and writes go through apply().
 */
package com.garbelix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across runs in one private preferences file. A missing key reads as "", false or 0.
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String file) {
        preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public void writeString(String key, String value) {
        // apply() updates memory at once and saves to disk in the background, so a read right
        // after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
