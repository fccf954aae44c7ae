package com.galmelix.mall.fragments.home.util;

import android.content.Context;
import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoadUtils;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader that hands each path to the shared image utility.
 */
public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The cast throws ClassCastException if the banner is given anything but String paths,
        // such as resource ids.
        ImageLoadUtils.loadImage(imageView,(String) path);
    }
}
