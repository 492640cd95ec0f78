/*
 * Base activity whose one helper sets the window's fullscreen flag; QueShotEditorActivity calls it
 * in onCreate.
 */
package com.dorrilio.mofaptu.activities;

import android.app.Activity;
import android.view.WindowManager;

public class QueShotBaseActivity extends Activity {

    // hide status bar
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
