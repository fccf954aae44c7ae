// Stand-in for ImageSelector (com.github.donkingliang:ImageSelector 2.x): the picker page. Lists the
// images in MediaStore, lets the user tick up to the maximum and returns their paths.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_SINGLE = "is_single";
    public static final String EXTRA_MAX_COUNT = "max_select_count";

    private final List<String> images = new ArrayList<>();
    private ListView listView;
    private Button confirmButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean single = getIntent().getBooleanExtra(EXTRA_SINGLE, false);
        maxCount = single ? 1 : getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        loadImages();

        listView = new ListView(this);
        listView.setChoiceMode(single ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ImageAdapter());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (maxCount > 0 && listView.getCheckedItemCount() > maxCount) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多只能选" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            }
            updateConfirm();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        });

        confirmButton = new Button(this);
        confirmButton.setOnClickListener(v -> finishWithSelection());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateConfirm();
    }

    private void loadImages() {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        }
    }

    private void updateConfirm() {
        int count = listView.getCheckedItemCount();
        confirmButton.setEnabled(count > 0);
        confirmButton.setText(maxCount > 0 ? "确定(" + count + "/" + maxCount + ")" : "确定(" + count + ")");
    }

    private void finishWithSelection() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                selected.add(images.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.SELECT_RESULT, selected);
        data.putExtra(ImageSelector.IS_CAMERA_IMAGE, false);
        setResult(RESULT_OK, data);
        finish();
    }

    /** One row per image: a thumbnail, then a tick box with the file name. */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int size = (int) (72 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(ImageSelectorActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumb = new ImageView(ImageSelectorActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackgroundColor(Color.LTGRAY);
                row.addView(thumb, new LinearLayout.LayoutParams(size, size));
                CheckBox tick = new CheckBox(ImageSelectorActivity.this);
                // The row takes the click; the box only shows the state.
                tick.setClickable(false);
                tick.setFocusable(false);
                row.addView(tick, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            String path = images.get(position);
            Glide.with(ImageSelectorActivity.this).load(path).into((ImageView) row.getChildAt(0));
            CheckBox tick = (CheckBox) row.getChildAt(1);
            tick.setText(new File(path).getName());
            tick.setChecked(listView.isItemChecked(position));
            return row;
        }
    }
}
