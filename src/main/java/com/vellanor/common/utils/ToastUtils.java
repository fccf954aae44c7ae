/*
 * Every overload ends in one method that shows the toast with the application context.
 */
package com.vellanor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vellanor.common.base.BaseApplication;

/**
 * Shows short texts as toasts, on the main thread whatever thread calls.
 */
public class ToastUtils {

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        show(BaseApplication.getInstance().getString(resId));
    }

    public static void show(String text, int duration) {
        // Off the main thread, including plain threads where myLooper is null, the call re-posts
        // itself, and the rerun then passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(text, duration));
            return;
        }
        Toast.makeText(BaseApplication.getInstance(), text, duration).show();
    }
}
