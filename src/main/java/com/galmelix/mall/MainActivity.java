package com.galmelix.mall;

import com.vellanor.common.base.BaseMvpActivity;

/**
 * Launcher: hosts MainFragment, the root of every screen's stack.
 */
public class MainActivity extends BaseMvpActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // After a re-creation the FragmentManager has already restored the root.
        if (getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName()) == null) {
            // The lookup above expects the root to be tagged with its class name.
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }
}
