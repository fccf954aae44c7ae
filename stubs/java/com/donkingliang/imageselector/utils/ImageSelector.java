// Stand-in for ImageSelector (com.github.donkingliang:ImageSelector 2.x): entry point and result keys
// of the image picker; start() opens ImageSelectorActivity.
package com.donkingliang.imageselector.utils;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** ArrayList<String> of the chosen image paths. */
    public static final String SELECT_RESULT = "select_result";
    /** Whether the image was taken with the camera (always false here). */
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {

        private boolean single;
        private int maxSelectCount;

        /** The stand-in lists gallery images only; it offers no camera entry. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** 0 or less means no limit. */
        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /** The stand-in does not crop; the picked file is returned as it is. */
        public ImageSelectorBuilder setCrop(boolean crop) {
            return this;
        }

        /** The stand-in has no preview page. */
        public ImageSelectorBuilder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Fragment fragment, int requestCode) {
            Intent intent = new Intent(fragment.requireContext(), ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.EXTRA_SINGLE, single);
            intent.putExtra(ImageSelectorActivity.EXTRA_MAX_COUNT, maxSelectCount);
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
