/*
 * Launches the main screen and checks which of the three tab fragments inside MainFragment is
 * visible as each tab is tapped. With no member signed in, it then checks that a tap on the avatar
 * of the me tab starts LoginActivity. The tab fragments are found by their class names, used as
 * tags in MainFragment's child fragment manager.
 */
package com.galmelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galmelix.mall.aftersale.MyFragment;
import com.galmelix.mall.fragments.home.StoreFragment;
import com.galmelix.mall.fragments.login.LoginActivity;
import com.galmelix.mall.shop.view.ShopListFragment;

import org.junit.Test;

public class MainActivityTest extends MallTest {

    @Test
    public void launcherShowsTabsAndSignedOutAvatarOpensLogin() {
        // launch() takes the Activity to resumed and idles the main looper, so the tabs exist
        // before the lookups.
        MainActivity activity = launch();

        Fragment main = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        assertNotNull(main);
        FragmentManager tabs = main.getChildFragmentManager();
        Fragment store = tabs.findFragmentByTag(StoreFragment.class.getName());
        Fragment shops = tabs.findFragmentByTag(ShopListFragment.class.getName());
        Fragment me = tabs.findFragmentByTag(MyFragment.class.getName());

        // The store tab is shown first.
        assertTrue(store.isVisible());
        assertTrue(shops.isHidden());
        assertTrue(me.isHidden());
        assertTrue(activity.findViewById(R.id.tab_store).isSelected());

        activity.findViewById(R.id.tab_shop).performClick();
        // This lets queued main-thread work, such as the tab switch the click asked for, run
        // before the checks.
        idle();
        assertTrue(shops.isVisible());
        assertTrue(store.isHidden());
        assertTrue(activity.findViewById(R.id.tab_shop).isSelected());
        assertFalse(activity.findViewById(R.id.tab_store).isSelected());

        activity.findViewById(R.id.tab_my).performClick();
        idle();
        assertTrue(me.isVisible());
        assertTrue(shops.isHidden());

        // Signed out, the avatar leads to the login screen.
        me.getView().findViewById(R.id.my_head).performClick();
        // This yields the next intent the Activity passed to startActivity, or null, so the checks
        // fail if the tap started nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
