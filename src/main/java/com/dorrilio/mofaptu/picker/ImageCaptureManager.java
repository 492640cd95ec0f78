/*
 * Builds a camera capture intent aimed at a new empty JPEG in the public Pictures directory, keeps
 * that file's path, and later asks the media scanner to index it. dispatchTakePictureIntent must
 * come first, because getCurrentPhotoPath and galleryAddPic use the path it stores, and each call
 * replaces that path.
 */
package com.dorrilio.mofaptu.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ImageCaptureManager {
    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }

    public Intent dispatchTakePictureIntent() throws IOException {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        directory.mkdirs();
        // createTempFile adds a random part to the name, so each capture gets a new file instead
        // of overwriting an earlier one.
        File file = File.createTempFile("IMG_", ".jpg", directory);
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void galleryAddPic() {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(currentPhotoPath))));
    }
}
