package com.galmelix.mall.fragments.home.util;

import com.vellanor.common.utils.ImageLoadUtils;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner image adapter that hands each path to the shared image utility (Glide).
 */
public class GlideImageLoader extends BannerImageAdapter<String> {
    public GlideImageLoader(List<String> urls) {
        super(urls);
    }

    @Override
    public void onBindView(BannerImageHolder holder, String path, int position, int size) {
        ImageLoadUtils.loadImage(holder.imageView, path);
    }
}
