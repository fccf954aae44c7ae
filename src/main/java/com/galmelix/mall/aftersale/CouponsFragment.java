/*
 * Shows one tab of a member's coupon list with pull-to-refresh and load-more paging, 12 coupons
 * per request. The tab index given to newInstance picks the request: index 0 and 1 call
 * loadCoupons with status "charged" or "used", and index 2 calls loadUnusableCoupons. onRefresh
 * sets pageNo back to 1 and onLoadMore raises it. Each request keeps the page it asked for, so its
 * callback knows whether to replace or append rows. A page-1 response also writes the total count
 * into the parent fragment's tab title, so the parent must be a CouponsFragment2.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.adapter.Coupons_Recy_Adapter;
import com.galmelix.mall.fragments.my.bean.CouponsListBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.order.view.EmptyOrderView;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 功能描述：优惠券子页 0 未使用 1 已使用 2 不可使用
 */
public class CouponsFragment extends BaseMvpFragment implements OnRefreshListener, OnLoadMoreListener {
    private RecyclerView recyclerView;
    Coupons_Recy_Adapter adapter;
    /**
     * Next page to request, counted from 1. onRefresh resets it, onLoadMore raises it, and a
     * failed later-page request lowers it again.
     */
    private int pageNo = 1;
    private SmartRefreshLayout refreshLayout;
    private String memberId;
    /**
     * Server filter sent only by loadCoupons. It is reassigned from couponType before every call,
     * so it always matches the tab.
     */
    private String status;
    /**
     * Tab index read from the arguments. Only 0, 1 and 2 are handled; any other value makes
     * refresh and load-more do nothing.
     */
    private int couponType;

    /**
     * The index is stored under "index" and read back in initData as couponType, so the fragment
     * needs to be built through this method.
     */
    public static CouponsFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        CouponsFragment fragment = new CouponsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vp_coupons;
    }

    @Override
    protected void initViews() {
        refreshLayout = findView(R.id.smart_refresh);
        recyclerView = findView(R.id.recy_coupons);
    }

    @Override
    protected void initData() {

        // The member id is read once here, and every later request in this fragment reuses it.
        memberId = UserManager.getUser().getMemberId();
        couponType = getArguments().getInt("index");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Coupons_Recy_Adapter();
        recyclerView.setAdapter(adapter);
        // The adapter shows this view whenever its data list is empty.
        View view = EmptyOrderView.createEmptyView("暂无优惠券哦", R.drawable.ico_coupons_empty, context);
        adapter.setEmptyView(view);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        // This fragment itself is the refresh listener, so pull-to-refresh calls
        // onRefresh(RefreshLayout) below.
        refreshLayout.setOnRefreshListener(this);


    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load goes through onRefresh, so it always starts at page 1.
        onRefresh(refreshLayout);
    }

    /**
     * Lets callers force a reload from page 1, with the same effect as pull-to-refresh.
     */
    public void refreshData() {
        onRefresh(refreshLayout);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        // Tabs 0 and 1 share one endpoint and differ only in the status filter; tab 2 uses its own
        // endpoint, which takes no status.
        switch (couponType) {
            case 0:
                status = "charged";
                loadCoupons();
                break;
            case 1:
                status = "used";
                loadCoupons();
                break;
            case 2:
                loadUnusableCoupons();
                break;
        }

    }


    @Override
    public void onLoadMore() {
        // The page is advanced before the request is made; a failed request steps it back.
        pageNo++;
        switch (couponType) {
            case 0:
                status = "charged";
                loadCoupons();
                break;
            case 1:
                status = "used";
                loadCoupons();
                break;
            case 2:
                loadUnusableCoupons();
                break;
        }
    }

    private void loadCoupons() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("memberId", memberId);
        hashMap.put("status", status);
        // Gson turns this map into the JSON body below, so the keys are the request field names.
        hashMap.put("pageSize", 12);
        hashMap.put("pageNo", pageNo);
        // A snapshot of pageNo. A refresh or another load-more may change pageNo before the
        // response arrives, so the callbacks use this copy.
        final int page = pageNo;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        MineApiManager.getApiService().getCouponList(body)
                .compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<CouponsListBean>>() {
            @Override
            public void onSuccess(BasicResponse<CouponsListBean> basicResponse) {
                // The page this request asked for decides: page 1 results replace the adapter data
                // and reset the tab title.
                if (page == 1) {
                    // Page 1 replaces all rows, which also drops any pages loaded earlier.
                    adapter.setNewData(basicResponse.getData().getList());
                    String tablayoutTitle = "";
                    switch (couponType) {
                        case 0:
                            // For example, a total of 5 on tab 0 gives the title "未使用(5)".
                            tablayoutTitle = String.format("%s(%s)", "未使用", basicResponse.getData().getTotal());
                            adapter.setUsedFlag("0");
                            break;
                        case 1:
                            tablayoutTitle = String.format("%s(%s)", "已使用", basicResponse.getData().getTotal());
                            adapter.setUsedFlag("1");
                            break;
                    }
                    ((CouponsFragment2) getParentFragment()).getPagerAdapter().setPageTitle(couponType, tablayoutTitle);
                } else {
                    // A non-empty later page leaves load-more open. An empty one calls
                    // loadMoreEnd(true), which stops paging.
                    if (basicResponse.getData().getList().size() > 0) {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    }
                    // Rows are appended after the load-more state has been set, in both branches.
                    adapter.addData(basicResponse.getData().getList());
                }
            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                // Runs on success and on failure, so the refresh spinner always stops.
                refreshLayout.finishRefresh();
                // Only a failed later page is rolled back. For example, if page 3 fails, pageNo
                // returns to 2 and the next load-more asks for 3 again. A failed page 1 leaves
                // pageNo at 1.
                if (e != null && page > 1) {
                    pageNo--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    /**
     * Builds the same JSON body as loadCoupons without the status field, and sends it to the
     * endpoint for coupons that cannot be used.
     */
    private void loadUnusableCoupons() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("memberId", memberId);
        hashMap.put("pageSize", 12);
        hashMap.put("pageNo", pageNo);
        final int page = pageNo;
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
        MineApiManager.getApiService().getUnusableCouponList(body)
                .compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<CouponsListBean>>() {
            @Override
            public void onSuccess(BasicResponse<CouponsListBean> basicResponse) {
                // The flag is set on every success, including appended pages; for tabs 0 and 1 it
                // is set only with page 1.
                adapter.setUsedFlag("2");
                if (page == 1) {
                    adapter.setNewData(basicResponse.getData().getList());
                    // Same title format as the other tabs, for example "不可使用(3)" for a total of 3.
                    String tablayoutTitle = String.format("%s(%s)", "不可使用", basicResponse.getData().getTotal());
                    ((CouponsFragment2) getParentFragment()).getPagerAdapter().setPageTitle(couponType, tablayoutTitle);
                } else {
                    if (basicResponse.getData().getList().size() > 0) {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    }
                    adapter.addData(basicResponse.getData().getList());
                }
            }


            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                refreshLayout.finishRefresh();
                // The same rollback rule as in loadCoupons: only a failed page above 1 lowers
                // pageNo and marks load-more as failed.
                if (e != null && page > 1) {
                    pageNo--;
                    adapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }


}
