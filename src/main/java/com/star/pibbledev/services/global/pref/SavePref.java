package com.star.pibbledev.services.global.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes the app's settings. Every value goes to the one preference file shared with ReadPref,
 * the package's default file ("<package>_preferences").
 */
public class SavePref {
    private final SharedPreferences preferences;

    public SavePref(Context context) {
        preferences = context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE);
    }

    /**
     * Name of the preference file used by both SavePref and ReadPref.
     */
    static String getPrefName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
