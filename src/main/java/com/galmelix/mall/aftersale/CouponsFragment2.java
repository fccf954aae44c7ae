/*
 * Shows coupons on three tabbed pages, one CouponsFragment per status title, and lets the user add
 * a coupon by code. initViews finds the views, initData reads the member id and sets the click and
 * back listeners, and onLazyInitView builds the pages. A login event runs initData and initTabs
 * again so the member id and pages belong to the new user. Submitting a code posts it with the
 * member id and, on success, refreshes the first page.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.ListTabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.MessageEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponsFragment2 extends BaseMvpFragment implements View.OnClickListener{

    private Toolbar toolbar;
    private EditText couponEdit;
    private TextView addButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The titles set both the tab labels and the page count, and index i is passed to
     * CouponsFragment.newInstance, so their order matters: the first title's page has index 0 and
     * is the one refreshed after a coupon is added.
     */
    private List<String> statusTitles = Arrays.asList("未使用", "已使用", "已过期");
    /**
     * Replaced on each initTabs call; submitCoupon casts element 0 to CouponsFragment.
     */
    private List<Fragment> fragments;
    /**
     * Read in initData and read again there after a login event.
     */
    private String memberId;
    private ListTabPagerAdapter pagerAdapter;

    public static CouponsFragment2 newInstance() {
        Bundle args = new Bundle();
        CouponsFragment2 fragment = new CouponsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_coupons;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        couponEdit = findView(R.id.coupons_ed);
        addButton = findView(R.id.coupons_add);
        tabLayout = findView(R.id.tab_coupons);
        viewPager = findView(R.id.vp_coupons);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * On login the member id and listeners are set again and the tab pages are rebuilt; other
     * messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(MessageEvent event) {
        switch (event.getMessage()) {
            case "login":
                LogUtils.log("登录成功");
                //登录成功刷新数据
                initData();
                initTabs();
                break;
        }
    }
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initTabs();
    }

    private void initTabs() {
        // Pages of an earlier build are dropped; the pager would otherwise keep them under their tags.
        for (Fragment old : getChildFragmentManager().getFragments()) {
            // commitNow removes each child at once, so the manager holds no old page when the new
            // adapter is attached.
            getChildFragmentManager().beginTransaction().remove(old).commitNow();
        }
        fragments = new ArrayList<>();
        // One page per title; with three titles the pages get indexes 0, 1 and 2.
        for (int i = 0; i < statusTitles.size(); i++) {
            fragments.add(CouponsFragment.newInstance(i));
        }
        pagerAdapter = new ListTabPagerAdapter(getChildFragmentManager(), fragments, statusTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive while any one is shown, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.three_three));
        // The tabs are created from the pager, whose adapter was given statusTitles.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void initData() {
        memberId = UserManager.getUser().getMemberId();
        addButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(v -> pop());
    }
    @Override
    public void onClick(View v) {
        // Only the add button is handled; initData registers this fragment as its listener.
        switch (v.getId()) {
            case R.id.coupons_add:
                submitCoupon();
                break;
        }
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    private void submitCoupon() {
        // Empty input shows a toast and sends nothing; text of only spaces is not empty here and
        // is sent as typed.
        if (TextUtils.isEmpty(couponEdit.getText().toString())) {
            ToastUtils.show("请输入优惠券码");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("memberId", memberId);
        params.put("couponNo", couponEdit.getText().toString());

        // The JSON body holds memberId and couponNo.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params));
        MineApiManager.getApiService().addCoupon(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        // Only the page at index 0 is refreshed; the other tabs keep the data they
                        // have.
                        ToastUtils.show("添加成功");
                        ((CouponsFragment) fragments.get(0)).refreshData();
                    }
                });
    }

    /**
     * Null until initTabs has run.
     */
    public ListTabPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

}
