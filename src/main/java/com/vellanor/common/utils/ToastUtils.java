package com.vellanor.common.utils;

import android.widget.Toast;

/**
 * Shows short texts as toasts.
 */
public class ToastUtils {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(AppContext.get().getString(resId));
    }

    public static void show(String text, int duration) {
        Toast.makeText(AppContext.get(), text, duration).show();
    }
}
