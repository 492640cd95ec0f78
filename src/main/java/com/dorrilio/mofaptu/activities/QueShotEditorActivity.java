/*
 * Shows the one image at the SELECTED_PHOTOS path full screen, with no layout file, decoded
 * through GridPickerActivity.decode with a 2048 target.
 */
package com.dorrilio.mofaptu.activities;

import android.os.Bundle;
import android.widget.ImageView;

public class QueShotEditorActivity extends QueShotBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(GridPickerActivity.decode(getIntent().getStringExtra("SELECTED_PHOTOS"), 2048));
        setContentView(imageView);
    }
}
