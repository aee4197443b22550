/*
 * Reads typed values from the preference file that SavePref writes. The file name comes from
 * SavePref.getPrefName, so both classes open the same file.
 */
package com.star.pibbledev.services.global.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the settings written by SavePref. A missing key reads as "", 0 or false.
 */
public class ReadPref {
    private final SharedPreferences preferences;

    public ReadPref(Context context) {
        // If this name differed from SavePref's, every read would return its default.
        preferences = context.getSharedPreferences(SavePref.getPrefName(context), Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public int getIntValue(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }
}
