/*
 * Shows the user's orders under five tabs, one OrdersFragment per title with its index, and opens
 * on the tab named by the "status" argument. All setup runs in initViews: reading the argument,
 * setting the back listener, building the pager and tabs, and selecting the tab; initData does
 * nothing.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.adapter.ArrayTabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String status;
    private ArrayTabPagerAdapter adapter;
    /**
     * Array position is both the index given to OrdersFragment and the tab position, so "status"
     * has to be a number from "0" to "4".
     */
    private String[] tabTitles = new String[]{"全部", "待付款", "待发货", "待收货", "待评价" };

    public static MyOrdersFragment newInstance(String status) {
        Bundle args = new Bundle();
        args.putString("status", status);
        MyOrdersFragment fragment = new MyOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myorders;
    }

    @Override
    protected void initViews() {
        // Read here because setupTabs, called at the end of initViews, parses it.
        status = getArguments().getString("status");
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        tabLayout = rootView.findViewById(R.id.tab_orders);
        viewPager = rootView.findViewById(R.id.vp_orders);
        setupTabs();
    }

    private void setupTabs() {
        List<Fragment> tabFragments = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            tabFragments.add(OrdersFragment.newInstance(i));
        }
        adapter = new ArrayTabPagerAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        viewPager.setAdapter(adapter);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.three_three));
        // The tabs are created from the pager's adapter, so tab i shows page i.
        tabLayout.setupWithViewPager(viewPager);

        // select the tab given by the "status" argument
        tabLayout.getTabAt(Integer.parseInt(status)).select();
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

}
