/*
 * Shows a dialog saying a permission was refused permanently. Settings opens the system details
 * screen for this app, addressed by a package: URI, and Cancel only dismisses the dialog.
 */
package com.dorrilio.mofaptu.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class DetailsDialog {

    public static void showDetailsDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("The permission was refused for good: allow it in the app settings.")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
