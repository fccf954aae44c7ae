/*
 * Shows the member's return orders in a paged list that the user can pull to refresh or extend by
 * loading more, and opens a return's detail screen when an item's child view is tapped. initViews
 * finds the views and builds the loading dialog, and initData wires the list, its adapter and
 * listeners; onLazyInitView then shows the dialog and loads the first page. onRefresh and
 * onLoadMore both set the shared pageNo and call loadData, whose observer replaces the list for
 * page 1 and appends to it for later pages. A login event or a return-list refresh event rebuilds
 * the adapter through initData and reloads page 1.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.FragmentBackGoodsAdapter;
import com.galmelix.mall.fragments.my.bean.BackOrderBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.MessageEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackGoodsListFragment extends BaseMvpFragment implements OnRefreshListener, OnLoadMoreListener {


    /**
     * Page to request next, counted from 1: onRefresh resets it to 1, onLoadMore raises it before
     * loading, and a failed later page lowers it again in onFinish. Example: on page 2, load-more
     * sets 3; if that request fails it goes back to 2, so the next load-more asks for 3 again.
     */
    private int pageNo = 1;
    private RecyclerView goodsList;
    private FragmentBackGoodsAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private Toolbar toolbar;
    /**
     * Built in initViews, so it exists before onLazyInitView or the login event shows it; the
     * request's onFinish dismisses it.
     */
    private LoadingDialog loadingDialog;

    public static BackGoodsListFragment newInstance() {
        Bundle args = new Bundle();
        BackGoodsListFragment fragment = new BackGoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_back_orders_list;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        goodsList = findView(R.id.back_goods_list);
        refreshLayout = findView(R.id.smart_refresh);
        loadingDialog = new LoadingDialog(context);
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
     * Both cases call initData, which makes a new empty adapter, and then reload page 1; only the
     * login case shows the loading dialog. Any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(MessageEvent event) {
        switch (event.getMessage()) {
            case "login":
                LogUtils.log("登录成功");
                //登录成功刷新数据
                initData();
                loadingDialog.show();
                onRefresh(refreshLayout);
                break;
            case "refresh_return_service_list":
                initData();
                onRefresh(refreshLayout);
                break;
        }
    }

    @Override
    protected void initData() {
        // This can run more than once through the event handler, and each run replaces the adapter
        // and registers the listeners again, so the rows already shown are dropped until the
        // reload arrives.
        toolbar.setNavigationOnClickListener(v -> pop());
        goodsList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FragmentBackGoodsAdapter();
        goodsList.setAdapter(adapter);
        adapter.setEmptyView(R.layout.empty_order);
        refreshLayout.setOnRefreshListener(this);
        // More pages are asked for through the adapter's load-more module, while the refresh
        // layout handles only pull-to-refresh.
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped row's order number, return number and product id (as a string) are
                // passed in a bundle to ReturnDetailFragment.
                BackOrderBean.ListBean item = (BackOrderBean.ListBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("orderNo", item.getOrderNo());
                bundle.putString("returnNo", item.getReturnNo());
                bundle.putString("productId", String.valueOf(item.getOrderProductView().getProductId()));
                start(ReturnDetailFragment.newInstance(bundle));
            }
        });

    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first load reuses onRefresh so it starts at page 1; onRefresh does not read its
        // argument.
        loadingDialog.show();
        onRefresh(refreshLayout);
    }

    @Override
    public void onLoadMore() {
        pageNo += 1;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        HashMap<String, Object> map = new HashMap();
        // The body holds the current user's member id, the page number and a fixed page size of
        // 12.
        map.put("memberId", UserManager.getUser().getMemberId());
        map.put("pageNo", pageNo);
        // The callbacks test this captured value rather than the field, because pageNo can change
        // before the response arrives. Example: page 2 is requested, then a pull sets pageNo to 1;
        // the page-2 response still takes the append branch.
        final int page = pageNo;
        map.put("pageSize", 12);
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        MineApiManager.getApiService().getReturnOrders(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<BackOrderBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<BackOrderBean> basicResponse) {
                        // Page 1 replaces all rows; any later page is appended.
                        if (page == 1) {
                            adapter.setNewData(basicResponse.getData().getList());
                        } else {
                            // A non-empty later page completes load-more so another page can be
                            // asked for, while an empty one ends load-more; addData runs in both
                            // cases.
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
                        // The pull indicator is finished after every request, including load-more
                        // requests.
                        refreshLayout.finishRefresh();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // A failed later page steps back, so trying again asks for it once more.
                        if (e != null && page > 1) {
                            pageNo--;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }

                    }
                });
    }

}
