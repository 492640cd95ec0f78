/*
 * Robolectric tests drive QueShotHomeActivity from its privacy prompt, banner, About dialog, back
 * presses and resume counter, through the Dexter permission flow, into the picker, collage, camera
 * and editor screens, checking the pixels finally shown. next() consumes the application's queue
 * of started intents in order, so tests pop or clear that queue before each expectation. Photos
 * are real JPEGs added to the media store, and colors are matched loosely because JPEG shifts
 * them. Static fields of AdMgr and PrivacyUtils keep their values across the activities built
 * within a test.
 */
package com.dorrilio.mofaptu.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrilio.mofaptu.R;
import com.karumi.dexter.DexterActivity;
import com.ss.toponsdk.AdMgr;
import com.yike.game.privacyutils.PrivacyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueShotHomeActivityTest {
    /**
     * This is the expected store link: the market: intent resolves to no activity here, so the
     * Rate button falls back to this https page.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.dorrilio.mofaptu";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<QueShotHomeActivity> controller;

    @Before
    public void externalStorage() {
        // Pictures within the external storage, as on a device; the same for all, as FileProvider keeps its roots
        Path storage = Paths.get("target/storage").toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    @Test
    public void homeOpensFullScreenWithPromptAndAds() {
        // hasAd is on only while the activity is built, so the banner must be added during setup,
        // and later tests run with it off.
        AdMgr.hasAd = true;
        QueShotHomeActivity home = Robolectric.buildActivity(QueShotHomeActivity.class).setup().get();
        AdMgr.hasAd = false;
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup banner = home.findViewById(R.id.banner_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        home.onActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void privacyCancelClosesAndAgreeIsRemembered() {
        QueShotHomeActivity first = Robolectric.buildActivity(QueShotHomeActivity.class).setup().get();
        // Cancel must finish the first activity. home() then agrees on a second one. After reset
        // clears the dialog record, a third start that shows no dialog proves the agreement was
        // stored.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());
        assertFalse(home().isFinishing());
        ShadowDialog.reset();
        Robolectric.buildActivity(QueShotHomeActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aboutDialogActions() {
        QueShotHomeActivity home = home();
        assertNull(about(home, R.id.imageViewClose));
        // The share intent arrives wrapped in a chooser, so the real intent sits under
        // EXTRA_INTENT.
        Intent share = about(home, R.id.relativeLayoutShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        // Rate starts nothing itself but opens RateDialog, whose positive button then starts the
        // store intent.
        assertNull(about(home, R.id.relativeLayoutRate));
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, next().getDataString());

        Intent mail = about(home, R.id.relativeLayoutFeedBack).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{home.getString(R.string.email_feedback)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(home.getString(R.string.policy_url), about(home, R.id.relativeLayoutPrivacy).getDataString());

        // The developer link first resolves to no activity, so only a toast appears. Once a
        // ResolveInfo is registered, the link is started. With no active network, the connectivity
        // toast is shown instead.
        assertNull(about(home, R.id.relativeLayoutApps));
        assertEquals("There is no app availalbe for this task", ShadowToast.getTextOfLatestToast());
        Intent developer = new Intent(Intent.ACTION_VIEW, Uri.parse(home.getString(R.string.developer_account_link)));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(developer, new ResolveInfo());
        assertEquals(developer.getData(), about(home, R.id.relativeLayoutApps).getData());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(about(home, R.id.relativeLayoutApps));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        QueShotHomeActivity home = home();
        // The first press only shows the hint, and idling lets the snackbar appear. After 2001 ms
        // the two-second window has passed, so the next press again only hints, and the press
        // right after it finishes.
        home.onBackPressed();
        idle();
        TextView hint = home.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(home.getString(R.string.press_back), hint.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachResumeCounts() {
        home();
        // The count is read after the first resume; one pause and resume must add exactly one.
        int count = PreferenceManager.getDefaultSharedPreferences(app).getInt("counter", 0);
        controller.pause().resume();
        assertEquals(count + 1, PreferenceManager.getDefaultSharedPreferences(app).getInt("counter", 0));
    }

    @Test
    public void permissionRefusedForGoodShowsDetails() {
        QueShotHomeActivity home = home();
        int[] buttons = {R.id.relative_layout_edit_photo, R.id.relatve_layout_collage, R.id.relative_layout_edit_camera};
        String[] flags = {"isCheckPhoto", "isCheckCollage", "isCheckCamera"};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            // Denying every permission is expected to show a dialog and set that button's flag in
            // the privacy preferences.
            dexter(false);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(PrivacyUtils.spHelper.getBoolean(flags[i]));
            ShadowDialog.reset();
            // With the flag set, a second click shows the dialog again without starting Dexter or
            // any other activity.
            home.findViewById(buttons[i]).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertNull(next());
        }
        // Once all three permissions are granted, each click clears its flag and starts an
        // activity.
        grantAll();
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            assertFalse(PrivacyUtils.spHelper.getBoolean(flags[i]));
            assertNotNull(next());
        }
    }

    @Test
    public void editPhotoOpensPickedPhotoInEditor() throws IOException {
        home().findViewById(R.id.relative_layout_edit_photo).performClick();
        dexter(true);
        // The picker lists blue (DATE_ADDED 1) at position 0 and red at position 1. Tapping red
        // selects it, and tapping blue hits the maximum of 1 and shows the toast. Done then passes
        // red's path, so the editor shows red.
        GridPickerActivity picker = picker(next());
        GridView grid = picker.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("You can select up to 1 photos", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.done).performClick();
        assertColor(Color.RED, editor().getPixel(50, 50));
    }

    @Test
    public void collageOfTwoOpensInEditor() throws IOException {
        grantAll();
        QueShotHomeActivity home = home();
        home.findViewById(R.id.relatve_layout_collage).performClick();
        // The collage entry starts the picker for a result and allows nine photos.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        assertEquals(9, started.intent.getIntExtra("KEY_LIMIT_MAX_IMAGE", 0));
        GridPickerActivity picker = picker(started.intent);
        GridView grid = picker.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.done).performClick();
        // One photo is below the minimum of 2 carried by the intent, so Done only shows a toast.
        assertEquals("Select at least 2 photos", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        picker.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Tap order is blue then red, so with 2 columns and 1 row, blue fills the left half and
        // red the right. Sampling at a quarter and at three quarters of the width hits each half.
        Bitmap collage = editor();
        assertColor(Color.BLUE, collage.getPixel(collage.getWidth() / 4, collage.getHeight() / 2));
        assertColor(Color.RED, collage.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 2));
    }

    @Test
    public void cameraPhotoOpensInEditor() throws IOException {
        grantAll();
        QueShotHomeActivity home = home();
        home.findViewById(R.id.relative_layout_edit_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(app).clearNextStartedActivities();
        // Writes a green JPEG through the FileProvider URI into the file the camera was meant to
        // fill.
        write(Color.GREEN, app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String path = shadowOf(app).peekNextStartedActivity().getStringExtra("SELECTED_PHOTOS");
        assertColor(Color.GREEN, editor().getPixel(50, 50));
        // After idling, the first broadcast is expected to carry the captured file's URI, as
        // ImageCaptureManager.galleryAddPic sends it.
        idle();
        assertEquals(Uri.fromFile(new File(path)), shadowOf(app).getBroadcastIntents().get(0).getData());
    }

    // Starts home and agrees to the privacy prompt.
    private QueShotHomeActivity home() {
        controller = Robolectric.buildActivity(QueShotHomeActivity.class).setup();
        // Each Robolectric test starts with empty preferences, so the privacy prompt is the latest
        // dialog, and Agree dismisses it.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        return controller.get();
    }

    // Clicks a view of About, sees the dialog close and returns what it started.
    private Intent about(QueShotHomeActivity home, int id) {
        home.findViewById(R.id.textViewAbout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
        return next();
    }

    // Answers what Dexter's activity asks the system for.
    private void dexter(boolean grant) {
        // Dexter requests permissions from its own activity, which home starts; that activity is
        // built here from the started intent.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, next()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The queue is cleared so that next() later returns only what home starts after the
        // answer.
        shadowOf(app).clearNextStartedActivities();
        // A new int array holds zeros, which equal PERMISSION_GRANTED, so granting only needs the
        // shadow to record the grants for later checks. Denial fills every slot with
        // PERMISSION_DENIED.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private Intent next() {
        // Pops the oldest intent the application started, or returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    // Adds a red photo and a newer blue one to the media store, as a gallery app would, and opens the picker.
    private GridPickerActivity picker(Intent intent) throws IOException {
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            // Red gets DATE_ADDED 0 and blue gets 1, so the picker's descending order puts blue at
            // position 0.
            values.put(MediaStore.Images.Media.DATE_ADDED, i);
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            app.getContentResolver().update(uri, values, null, null);
            write(colors[i], app.getContentResolver().openOutputStream(uri));
        }
        return Robolectric.buildActivity(GridPickerActivity.class, intent).setup().get();
    }

    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Opens the editor and returns the picture that it shows.
    private Bitmap editor() {
        Activity editor = Robolectric.buildActivity(QueShotEditorActivity.class, next()).setup().get();
        // The editor's content view is a bare ImageView, which is the first child of
        // android.R.id.content.
        ImageView image = (ImageView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button clicks and dismissal are dispatched through the main looper, so it is idled
        // before the result is checked.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(int color, OutputStream out) throws IOException {
        // A 100x100 solid image, so pixel (50, 50) is its centre, and the editor's 2048 target
        // keeps it at full size.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void assertColor(int color, int pixel) {
        // Keeps the top two bits of red, green and blue and drops alpha, so JPEG drift still
        // passes. For example, pure red 0xFF0000 decoded as 0xFE0101 gives 0xC00000 on both sides.
        assertEquals(color & 0xC0C0C0, pixel & 0xC0C0C0);
    }
}
