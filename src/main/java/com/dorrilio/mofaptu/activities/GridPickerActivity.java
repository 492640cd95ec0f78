/*
 * Lists the media store's image paths newest first in a grid where taps toggle a shared selection,
 * capped by the starting intent's maximum. Done checks the minimum and opens QueShotEditorActivity
 * with one path: the single chosen photo, or a collage that saveCollage draws and saves from
 * several. decode is static so the editor loads images the same way.
 */
package com.dorrilio.mofaptu.activities;

import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrilio.mofaptu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GridPickerActivity extends QueShotBaseActivity {
    /**
     * Pixel side of each square collage cell, and the decode target for each cell.
     */
    private static final int CELL = 512;
    private final List<String> photos = new ArrayList<>();
    /**
     * Paths in tap order, which decides each photo's collage cell; removing and re-adding a photo
     * moves it to the end.
     */
    private final List<String> selected = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_picker);
        int max = getIntent().getIntExtra("KEY_LIMIT_MAX_IMAGE", 1);
        int min = getIntent().getIntExtra("KEY_LIMIT_MIN_IMAGE", 1);

        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // query can return null, which leaves the grid empty; only DATA was requested, so
            // column 0 is the file path.
            while (cursor != null && cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
        }

        GridView grid = findViewById(R.id.grid);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, photos) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                ImageView image = view == null ? new ImageView(getContext()) : (ImageView) view;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setPadding(8, 8, 8, 8);
                image.setBackgroundColor(selected.contains(getItem(position)) ? Color.BLUE : Color.TRANSPARENT);
                image.setImageBitmap(decode(getItem(position), 240));
                return image;
            }
        };
        grid.setAdapter(adapter);
        // With max 1, tapping one photo and then another keeps the first and shows the toast;
        // tapping a selected photo removes it at any count.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String photo = photos.get(position);
            if (selected.contains(photo)) {
                selected.remove(photo);
            } else if (selected.size() < max) {
                selected.add(photo);
            } else {
                Toast.makeText(this, "You can select up to " + max + " photos", Toast.LENGTH_SHORT).show();
            }
            view.setBackgroundColor(selected.contains(photo) ? Color.BLUE : Color.TRANSPARENT);
        });

        findViewById(R.id.done).setOnClickListener(view -> {
            if (selected.size() < min) {
                Toast.makeText(this, "Select at least " + min + " photos", Toast.LENGTH_SHORT).show();
                return;
            }
            String path = selected.get(0);
            if (selected.size() > 1) {
                try {
                    path = saveCollage();
                } catch (IOException e) {
                    Toast.makeText(this, "Error occurred! ", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(this, QueShotEditorActivity.class);
            intent.putExtra("SELECTED_PHOTOS", path);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
        });
    }

    // A grid of equal cells, saved as a JPEG file.
    private String saveCollage() throws IOException {
        // Columns are ceil(sqrt(n)) and rows ceil(n/columns): 2 photos give 2 by 1 cells, a
        // 1024x512 bitmap; 5 photos give 3 by 2 with one cell left undrawn.
        int columns = (int) Math.ceil(Math.sqrt(selected.size()));
        int rows = (selected.size() + columns - 1) / columns;
        Bitmap collage = Bitmap.createBitmap(columns * CELL, rows * CELL, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        for (int i = 0; i < selected.size(); i++) {
            // Cells fill row by row, so index 4 with 3 columns sits at left 512, top 512.
            int left = i % columns * CELL, top = i / columns * CELL;
            // A null source rect stretches the whole photo into the square cell, ignoring its
            // aspect ratio.
            canvas.drawBitmap(decode(selected.get(i), CELL), null, new Rect(left, top, left + CELL, top + CELL), null);
        }
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An IOException from opening or writing the file reaches the Done listener, which
            // shows a toast and stays on this screen.
            collage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    // Decodes a photo at no less than about the given size.
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // The shorter side divided by size, at least 1: a 3000x2000 photo at 512 gives 3, which
        // the decoder may round down to a power of two.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        return BitmapFactory.decodeFile(path, options);
    }
}
