package com.vellanor.common.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from URLs or file paths with Glide.
 */
public class ImageLoadUtils {

    public static void loadImage(ImageView view, String url) {
        // Glide.with(view) ties the request to the view's screen, so the request stops when that
        // screen is destroyed.
        Glide.with(view).load(url).into(view);
    }

    /** An avatar: a grey placeholder while loading and when there is none. */
    public static void loadHeadImage(ImageView view, String url) {
        ColorDrawable placeholder = new ColorDrawable(Color.LTGRAY);
        // The same grey shows while loading and when the url is null or fails to load.
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }
}
