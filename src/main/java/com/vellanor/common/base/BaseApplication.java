package com.vellanor.common.base;

import android.app.Application;

/**
 * The app's Application; gives code without a Context the application context.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        // This is null until onCreate has run, for example inside a ContentProvider's onCreate,
        // which runs earlier.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
