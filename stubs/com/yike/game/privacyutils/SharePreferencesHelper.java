// Stand-in for the privacy helper library's preferences store, over SharedPreferences.
package com.yike.game.privacyutils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesHelper {
    private final SharedPreferences preferences;

    public SharePreferencesHelper(Context context) {
        preferences = context.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
