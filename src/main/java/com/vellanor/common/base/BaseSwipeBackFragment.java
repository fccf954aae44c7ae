package com.vellanor.common.base;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.vellanor.common.utils.UserManager;

import me.yokeyword.fragmentation.ISupportFragment;

/**
 * A pushed screen with an optional toolbar; screens that need a member go through
 * startFragmentIfLogin.
 */
public abstract class BaseSwipeBackFragment extends BaseFragment {
    // The app's login screen, named here because this library cannot import it.
    private static final String LOGIN_ACTIVITY = "com.galmelix.mall.fragments.login.LoginActivity";

    public Toolbar getToolbar() {
        // Null means the screen has no toolbar.
        return null;
    }

    /**
     * Kept as the screens' switch; no swipe-back gesture is offered.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Starts the screen for a signed-in member, otherwise opens the login screen.
     */
    public void startFragmentIfLogin(ISupportFragment toFragment) {
        // The check runs on every call, against the user saved by UserManager.
        if (UserManager.isLoggedIn()) {
            start(toFragment);
        } else {
            // The activity is started by class name in this app's package, so it must exist there
            // under LOGIN_ACTIVITY.
            startActivity(new Intent().setClassName(context.getPackageName(), LOGIN_ACTIVITY));
        }
    }
}
