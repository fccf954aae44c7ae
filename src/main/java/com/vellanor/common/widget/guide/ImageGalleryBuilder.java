/*
 * Setters collect the images, the start page and the indicator flag, and each one returns the
 * builder so the calls can be chained. show() then builds a new full-screen dialog around a
 * ViewPager whose adapter makes one ImageView per image and loads it with Glide. A page-change
 * listener keeps the indicator text in step with the pager. The adapter reads the builder's own
 * list while the dialog is open.
 */
package com.vellanor.common.widget.guide;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.vellanor.common.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image gallery: swipes through the images (URLs or file paths), starting at the given
 * position, with an optional "n/m" indicator. A tap on an image closes it.
 */
public class ImageGalleryBuilder {

    private final Context context;
    /**
     * This holds a copy of the caller's entries, so later edits to the caller's list don't reach
     * the gallery.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * Zero-based index of the page shown first; it stays 0 unless set.
     */
    private int currentPosition;
    private boolean showIndicator;

    private ImageGalleryBuilder(Context context) {
        this.context = context;
    }

    public static ImageGalleryBuilder create(Context context) {
        return new ImageGalleryBuilder(context);
    }

    public ImageGalleryBuilder setImageList(List<String> images) {
        // A null list leaves the gallery empty.
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        return this;
    }

    public ImageGalleryBuilder setCurrentPosition(int position) {
        this.currentPosition = position;
        return this;
    }

    public ImageGalleryBuilder setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.common_image_gallery);
        ViewPager pager = dialog.findViewById(R.id.scale_image_view_pager);
        final TextView indicator = dialog.findViewById(R.id.scale_image_count);
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The key object of each page is its ImageView itself, as instantiateItem returns
                // it.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on any page closes the whole gallery.
                imageView.setOnClickListener(v -> dialog.dismiss());
                Glide.with(context).load(images.get(position)).into(imageView);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // This undoes the addView in instantiateItem when the pager drops a page.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The zero-based position is shown one-based, so page 0 of 3 images reads "1/3".
                indicator.setText((position + 1) + "/" + images.size());
            }
        });
        pager.setCurrentItem(currentPosition, false);
        // Staying on page 0 fires no onPageSelected, since it is already current, so the text is
        // also set here. For example, starting at position 2 of 5 images shows "3/5".
        indicator.setText((pager.getCurrentItem() + 1) + "/" + images.size());
        dialog.show();
    }
}
