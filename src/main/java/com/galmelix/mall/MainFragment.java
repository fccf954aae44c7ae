/*
 * Keeps three tab fragments and their tab TextViews in parallel arrays, with index 0 store, 1
 * shops and 2 me, and currentTab pointing into both. initViews binds the views. initData either
 * creates and loads the three children or finds them again after re-creation, then wires the
 * clicks, so it needs initViews to have run first. selectTab swaps the shown fragment and the
 * selected tab view.
 */
package com.galmelix.mall;

import android.widget.TextView;

import com.galmelix.mall.aftersale.MyFragment;
import com.galmelix.mall.fragments.home.StoreFragment;
import com.galmelix.mall.shop.view.ShopListFragment;
import com.vellanor.common.base.BaseMvpFragment;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Root screen: the store, shops and me tabs behind a bottom bar. The tabs start their pages on
 * this fragment, so those pages cover the bar.
 */
public class MainFragment extends BaseMvpFragment {

    private final SupportFragment[] tabFragments = new SupportFragment[3];
    private final TextView[] tabViews = new TextView[3];
    private int currentTab;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        tabViews[0] = findView(R.id.tab_store);
        tabViews[1] = findView(R.id.tab_shop);
        tabViews[2] = findView(R.id.tab_my);
    }

    @Override
    protected void initData() {
        // A null result means a first creation; otherwise the children came back with the
        // FragmentManager.
        tabFragments[0] = (SupportFragment) getChildFragmentManager().findFragmentByTag(StoreFragment.class.getName());
        if (tabFragments[0] == null) {
            tabFragments[0] = StoreFragment.newInstance();
            tabFragments[1] = ShopListFragment.newInstance();
            tabFragments[2] = MyFragment.newInstance();
            // The 0 makes the store page the one shown, with the other two loaded hidden.
            loadMultipleRootFragment(R.id.fl_tab_container, 0, tabFragments);
        } else {
            // Re-created: the children came back with the FragmentManager.
            tabFragments[1] = (SupportFragment) getChildFragmentManager().findFragmentByTag(ShopListFragment.class.getName());
            tabFragments[2] = (SupportFragment) getChildFragmentManager().findFragmentByTag(MyFragment.class.getName());
            // The last fragment that is not hidden sets currentTab; if all are hidden it keeps its
            // value.
            for (int i = 0; i < tabFragments.length; i++) {
                if (!tabFragments[i].isHidden()) {
                    currentTab = i;
                }
            }
        }
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(v -> selectTab(index));
        }
        tabViews[currentTab].setSelected(true);
    }

    private void selectTab(int index) {
        // Tapping the current tab does nothing, so a fragment is never shown and hidden in one
        // call.
        if (index == currentTab) {
            return;
        }
        showHideFragment(tabFragments[index], tabFragments[currentTab]);
        tabViews[currentTab].setSelected(false);
        tabViews[index].setSelected(true);
        currentTab = index;
    }
}
