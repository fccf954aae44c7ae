package com.vellanor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vellanor.common.base.BaseApplication;
import com.vellanor.common.bean.User;

/**
 * The signed-in member, kept as JSON in the app's preferences so it survives a restart.
 */
public final class UserManager {
    private static final String PREFS = "user";
    private static final String KEY_USER = "user";

    private UserManager() {
    }

    public static boolean isLoggedIn() {
        // Signed in means a saved user exists; the token is not checked here.
        return getUser() != null;
    }

    /**
     * The saved member, or null when signed out.
     */
    public static User getUser() {
        String json = prefs().getString(KEY_USER, null);
        // Preferences are read and parsed on every call.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static void saveUser(User user) {
        // apply() writes to disk later, but getUser() sees the new value at once.
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void logout() {
        // Removing the key is what signs the user out.
        prefs().edit().remove(KEY_USER).apply();
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
