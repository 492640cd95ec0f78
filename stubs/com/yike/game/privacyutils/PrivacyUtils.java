// Stand-in for the privacy helper library: a consent dialog, shown until the user has agreed once.
package com.yike.game.privacyutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class PrivacyUtils {
    public static SharePreferencesHelper spHelper;

    public static void init(Context context) {
        spHelper = new SharePreferencesHelper(context);
    }

    public static void showPrivacy(Activity activity, BackUpCallBack callBack) {
        if (spHelper.getBoolean("privacyAgreed")) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("Agree to the privacy policy to use this app.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    spHelper.putBoolean("privacyAgreed", true);
                    callBack.onAgree();
                })
                .setNegativeButton("Cancel", (dialog, which) -> callBack.onCancel())
                .show();
    }

    public interface BackUpCallBack {
        void onAgree();

        void onCancel();
    }
}
