/*
 * Fluent builder that opens GridPickerActivity, not for a result, with the chosen maximum and a
 * fixed minimum of one photo; the preview and camera setters store nothing.
 */
package com.dorrilio.mofaptu.queshot;

import android.app.Activity;
import android.content.Intent;

import com.dorrilio.mofaptu.activities.GridPickerActivity;

public class QueShotPickerView {

    public static Builder builder() {
        return new Builder();
    }

    // The picker has no preview and no camera entry.
    public static class Builder {
        /**
         * Stays 0 unless set, which sends a maximum of 0, so the picker can select nothing.
         */
        private int photoCount;

        public Builder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public Builder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, GridPickerActivity.class);
            intent.putExtra("KEY_LIMIT_MAX_IMAGE", photoCount);
            intent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
            activity.startActivity(intent);
        }
    }
}
