package com.vellanor.common.utils;

import android.widget.Toast;

import com.vellanor.common.base.BaseApplication;

/**
 * Shows short texts as toasts.
 */
public class ToastUtils {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }

    public static void show(String text, int duration) {
        Toast.makeText(BaseApplication.getInstance(), text, duration).show();
    }
}
