/*
 * Home screen that sends the user into single-photo editing, collage building or camera capture
 * once Dexter has obtained the needed storage and camera permissions. onCreate points six tiles at
 * one shared click listener, shows the privacy prompt (the activity finishes if it is cancelled)
 * and loads native and banner ads. For each feature, the listener keeps a flag in spHelper that
 * remembers a permanent denial and shows DetailsDialog instead of asking again, until the
 * permission is seen as granted. A camera shot comes back through onActivityResult, which
 * registers the file and opens QueShotEditorActivity with its path. An about dialog holds the
 * share, rate, feedback, privacy and more-apps actions, and back must be pressed twice within two
 * seconds to leave.
 */
package com.dorrilio.mofaptu.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ss.toponsdk.AdCallBack;
import com.ss.toponsdk.AdMgr;
import com.ss.toponsdk.TopOnUtils;
import com.yike.game.privacyutils.PrivacyUtils;
import com.yike.game.privacyutils.SharePreferencesHelper;
import com.dorrilio.mofaptu.R;
import com.dorrilio.mofaptu.constants.Constants;
import com.dorrilio.mofaptu.dialog.DetailsDialog;
import com.dorrilio.mofaptu.dialog.RateDialog;
import com.dorrilio.mofaptu.picker.ImageCaptureManager;
import com.dorrilio.mofaptu.preference.Preference;
import com.dorrilio.mofaptu.queshot.QueShotPickerView;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class QueShotHomeActivity extends QueShotBaseActivity {

    /**
     * Static and shared by every instance, this is copied from PrivacyUtils.spHelper at the end of
     * onCreate. The click listener reads and writes it, so tile clicks depend on onCreate having
     * finished.
     */
    private static SharePreferencesHelper spHelper;
    private TextView textViewAbout;
    /**
     * Holds the camera output path between takePhotoFromCamera and onActivityResult, which reads
     * it back with getCurrentPhotoPath.
     */
    private ImageCaptureManager imageCaptureManager;
    public RelativeLayout relativeLayoutShare, relativeLayoutRate, relativeLayoutFeedBack, relativeLayoutPrivacy, relativeLayoutApps;
    public ImageView imageViewClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);

        // hide status bar
        setFullScreen();

        // set main
        setContentView(R.layout.activity_home_queshot);

        // Each feature has two views, and both ids lead to the same case group in onClickListener:
        // this pair for editing, the next pair for collage, the last pair for camera.
        findViewById(R.id.relative_layout_edit_photo).setOnClickListener(onClickListener);
        findViewById(R.id.relatve_layout_edit).setOnClickListener(onClickListener);
        findViewById(R.id.relative_layout_edit_collage).setOnClickListener(onClickListener);
        findViewById(R.id.relatve_layout_collage).setOnClickListener(onClickListener);
        findViewById(R.id.relative_layout_edit_camera).setOnClickListener(onClickListener);
        findViewById(R.id.relatve_layout_camera).setOnClickListener(onClickListener);

        // Image Manager
        imageCaptureManager = new ImageCaptureManager(this);

        textViewAbout = findViewById(R.id.textViewAbout);
        textViewAbout.setOnClickListener(view -> setAboutDialog());

        // PrivacyUtils is initialised before showPrivacy is called. If the user agrees, nothing is
        // done and the home screen stays. If they cancel, the activity finishes.
        PrivacyUtils.init(this);
        PrivacyUtils.showPrivacy(this, new PrivacyUtils.BackUpCallBack() {
            @Override
            public void onAgree() {
            }

            @Override
            public void onCancel() {
                QueShotHomeActivity.this.finish();
            }
        });
        showNativeAd();
        // The banner is initialised every time, but it is attached only when AdMgr.hasAd is true.
        // Otherwise the container is set to GONE so that it takes no layout space.
        TopOnUtils.initBannerAd(this);
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        if (AdMgr.hasAd) {
            bannerContainer.setVisibility(View.VISIBLE);
            TopOnUtils.showBannerAdInNewParent(bannerContainer);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        spHelper = PrivacyUtils.spHelper;
    }


    /**
     * Loads a native ad into ad_container using that container's own FrameLayout params. All three
     * callbacks are empty, so a failure or close leaves the container as it is.
     */
    private void showNativeAd() {
        FrameLayout layout = findViewById(R.id.ad_container);
        TopOnUtils.showNativeAd(this, layout, (FrameLayout.LayoutParams) layout.getLayoutParams(), new AdCallBack() {
            @Override
            public void onClose() {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ads are reloaded on every result, whatever the request code or result code, before
        // the result is handled.
        showNativeAd();
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        if (AdMgr.hasAd) {
            bannerContainer.setVisibility(View.VISIBLE);
            TopOnUtils.showBannerAdInNewParent(bannerContainer);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        // Only RESULT_OK with request code 1 acts here; that code is the camera request from
        // takePhotoFromCamera. Other OK results, such as 1001 from the collage tile, take no
        // action in this method. Results that are not OK go to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A fresh manager is made if the field is null, and the path is then taken from
                // whatever state that manager holds.
                if (imageCaptureManager == null) {
                    imageCaptureManager = new ImageCaptureManager(this);
                }
                // galleryAddPic is posted to run after this method returns, while the editor
                // intent below is started straight away with the same photo path.
                new Handler().post(() -> {
                    imageCaptureManager.galleryAddPic();
                });

                Intent intent = new Intent(getApplicationContext(), QueShotEditorActivity.class);
                // The editor receives one path string under "SELECTED_PHOTOS".
                intent.putExtra("SELECTED_PHOTOS", imageCaptureManager.getCurrentPhotoPath());
                startActivity(intent);

            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored counter is increased on each resume, including the return from the editor or
        // the pickers.
        Preference.increateCounter(getApplicationContext());
    }

    View.OnClickListener onClickListener = view -> {
        switch (view.getId()) {
            case R.id.relative_layout_edit_photo:
            case R.id.relatve_layout_edit:
                // A granted permission clears the remembered denial, for example after the user
                // has enabled it in system settings, so the request flow runs again.
                if (ContextCompat.checkSelfPermission(QueShotHomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    spHelper.putBoolean("isCheckPhoto", false);
                }
                // While the flag is true, the request is skipped and DetailsDialog is shown
                // instead.
                if (spHelper.getBoolean("isCheckPhoto")) {
                    DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                } else {
                    Dexter.withContext(this)
                            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The two checks are independent: a full grant opens the picker for
                            // one photo with no preview and no camera tile.
                            if (report.areAllPermissionsGranted()) {
                                QueShotPickerView.builder()
                                        .setPhotoCount(1)
                                        .setPreviewEnabled(false)
                                        .setShowCamera(false)
                                        .start(QueShotHomeActivity.this);
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // Setting the flag makes the next tap go straight to DetailsDialog
                                // without calling Dexter.
                                DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                                spHelper.putBoolean("isCheckPhoto", true);

                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues to the system permission prompt without showing a custom
                            // rationale first.
                            token.continuePermissionRequest();
                        }
                    }).
                            withErrorListener(error -> Toast.makeText(QueShotHomeActivity.this, "Error occurred! ", Toast.LENGTH_SHORT).show())
                            .onSameThread()
                            .check();

                }
                break;
            case R.id.relative_layout_edit_collage:
            case R.id.relatve_layout_collage:
                if (ContextCompat.checkSelfPermission(QueShotHomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    spHelper.putBoolean("isCheckCollage", false);
                }
                if (spHelper.getBoolean("isCheckCollage")) {
                    DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                } else {
                    Dexter.withContext(this)
                            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                Intent it = new Intent(QueShotHomeActivity.this, GridPickerActivity.class);
                                // The collage picker allows 2 to 9 images, and its result comes
                                // back with request code 1001.
                                it.putExtra("KEY_LIMIT_MAX_IMAGE", 9);
                                it.putExtra("KEY_LIMIT_MIN_IMAGE", 2);
                                startActivityForResult(it, 1001);
                            }

                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                                spHelper.putBoolean("isCheckCollage", true);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).withErrorListener(error -> Toast.makeText(QueShotHomeActivity.this, "Error occurred! ", Toast.LENGTH_SHORT).show())
                            .onSameThread()
                            .check();
                }
                break;
            case R.id.relative_layout_edit_camera:
            case R.id.relatve_layout_camera:
                // Only CAMERA clears this flag, although the request below also asks for both
                // storage permissions.
                if (ContextCompat.checkSelfPermission(QueShotHomeActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    spHelper.putBoolean("isCheckCamera", false);
                }

                if (spHelper.getBoolean("isCheckCamera")) {
                    DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                } else {
                    // All three permissions must be granted before takePhotoFromCamera runs. A
                    // permanent denial of any one of them sets isCheckCamera.
                    Dexter.withContext(QueShotHomeActivity.this).withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        takePhotoFromCamera();
                                    }

                                    // check for permanent denial of any permission
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                        DetailsDialog.showDetailsDialog(QueShotHomeActivity.this);
                                        // From now on, camera taps show DetailsDialog until CAMERA
                                        // is found granted at the top of this case.
                                        spHelper.putBoolean("isCheckCamera", true);
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).withErrorListener(error -> Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show())
                            .onSameThread()
                            .check();
                }
                break;
        }
    };


    /**
     * dispatchTakePictureIntent builds the capture intent, and the manager keeps the photo path
     * for onActivityResult. An IOException, or no app able to take the intent, gives a toast and
     * starts nothing.
     */
    public void takePhotoFromCamera() {
        try {
            Intent intent = imageCaptureManager.dispatchTakePictureIntent();
            startActivityForResult(intent, 1);
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        Timber.i("ccccccccccccccc");
        super.onDestroy();

    }

    /**
     * True for 2000 ms after the first back press. During that window, another press exits the
     * activity.
     */
    boolean doubleBackPressed = false;

    /**
     * Builds a new about dialog on each call and reassigns the view fields from it. Every action
     * dismisses the dialog after it starts its intent or shows a toast.
     */
    private void setAboutDialog() {
        final Dialog dialog = new Dialog(this, R.style.UploadDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        dialog.setCancelable(true);
        dialog.show();

        imageViewClose = dialog.findViewById(R.id.imageViewClose);
        relativeLayoutShare = dialog.findViewById(R.id.relativeLayoutShare);
        relativeLayoutRate = dialog.findViewById(R.id.relativeLayoutRate);
        relativeLayoutFeedBack = dialog.findViewById(R.id.relativeLayoutFeedBack);
        relativeLayoutPrivacy = dialog.findViewById(R.id.relativeLayoutPrivacy);
        relativeLayoutApps = dialog.findViewById(R.id.relativeLayoutApps);

        imageViewClose.setOnClickListener(view -> dialog.dismiss());
        // Sends the app name as subject and the store link as text through a chooser.
        relativeLayoutShare.setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String shareMessage = "https://play.google.com/store/apps/details?id=com.dorrilio.mofaptu";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Choose"));
            dialog.dismiss();
        });

        relativeLayoutRate.setOnClickListener(view -> {
            // The rate dialog is shown before the about dialog is dismissed.
            new RateDialog(this, false).show();
            dialog.dismiss();
        });

        relativeLayoutFeedBack.setOnClickListener(view -> {
            final Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL takes an array, here holding one address from resources. The
            // message/rfc822 type narrows the chooser to email apps.
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_feedback)});
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback : ");
            feedbackIntent.putExtra(Intent.EXTRA_TEXT, "");
            feedbackIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(feedbackIntent, getString(R.string.choose_email) + " :"));
            dialog.dismiss();

        });

        // Any exception from opening the policy URL, for example no app that can view it, is
        // swallowed, and the dialog is still dismissed.
        relativeLayoutPrivacy.setOnClickListener(view -> {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_url)));
                startActivity(myIntent);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
        });

        relativeLayoutApps.setOnClickListener(view -> {
            // Connectivity is checked first. The link is opened only when the string is non-null
            // and Constants.isAvailable accepts the intent; otherwise a toast explains which check
            // failed.
            if (Constants.isConnected(QueShotHomeActivity.this)) {
                String accountURL = getResources().getString(R.string.developer_account_link);
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(accountURL));

                if (accountURL != null && Constants.isAvailable(linkIntent, QueShotHomeActivity.this)) {
                    startActivity(linkIntent);
                } else {
                    Toast.makeText(QueShotHomeActivity.this, "There is no app availalbe for this task", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(QueShotHomeActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        });
    }

    @Override
    public void onBackPressed() {

        // Example: presses at 0 s and 1.5 s exit through super.onBackPressed. Presses at 0 s and
        // 2.5 s do not, because the reset at 2 s makes the second press count as a first press and
        // show the Snackbar again.
        if (doubleBackPressed) {
            super.onBackPressed();
        } else {
            this.doubleBackPressed = true;

            // The Snackbar is anchored to the root layout with id mainActivity.
            RelativeLayout mainActivity = findViewById(R.id.mainActivity);

            final Snackbar snackbar = Snackbar.make(mainActivity, getString(R.string.press_back), Snackbar.LENGTH_SHORT);
            snackbar.show();

            // The reset is posted on a new Handler, which runs on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackPressed = false;
                }
            }, 2000);
        }
    }


}
