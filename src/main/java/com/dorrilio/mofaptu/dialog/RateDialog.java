/*
 * Dialog asking for a rating, with cancelability chosen by the caller. Rate opens the store page
 * through the market: scheme when some activity handles it, and otherwise through the https page.
 */
package com.dorrilio.mofaptu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrilio.mofaptu.constants.Constants;

public class RateDialog extends AlertDialog {

    public RateDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setTitle("Rate us");
        setMessage("Do you like the app? Please rate it.");
        setButton(BUTTON_POSITIVE, "Rate", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            if (!Constants.isAvailable(intent, context)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            }
            context.startActivity(intent);
        });
        // The cast selects the listener overload rather than the Message one; a null listener
        // means Later only dismisses.
        setButton(BUTTON_NEGATIVE, "Later", (OnClickListener) null);
    }
}
