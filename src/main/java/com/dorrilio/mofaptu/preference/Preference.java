/*
 * Adds one to the integer counter in the default shared preferences, starting from 0 when it is
 * absent; apply writes the change in the background.
 */
package com.dorrilio.mofaptu.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {

    public static void increateCounter(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt("counter", preferences.getInt("counter", 0) + 1).apply();
    }
}
