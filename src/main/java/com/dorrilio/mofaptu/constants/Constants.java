/*
 * Two static checks: whether the active network is connected (false when there is none), and
 * whether any activity that accepts default-category intents can handle a given intent. RateDialog
 * uses the second check to choose its store link.
 */
package com.dorrilio.mofaptu.constants;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constants {

    public static boolean isConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAvailable(Intent intent, Context context) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
