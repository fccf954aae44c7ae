/*
 * Lists stores near the user in pages of ten, with pull-to-refresh and load-more on one
 * RecyclerView under a header. On first lazy init it shows a loading dialog, asks for location
 * permission, and then runs the first load through onRefresh. Refresh and load-more both set the
 * shared pageNo and call loadShopList, which posts the location, city code and paging as a JSON
 * body. The response replaces the list for page 1 and is appended for later pages. Tapping a store
 * pushes ShopDetailFragment from the parent fragment, passing the store's id as "storeId".
 */
package com.galmelix.mall.shop.view;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.shop.adapter.ShopFragmentAdapter;
import com.galmelix.mall.fragments.shop.bean.ShopBean;
import com.galmelix.mall.shop.api.ShopApiFactory;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Location;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.LocationUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.widget.dialog.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ShopListFragment extends BaseMvpFragment implements com.scwang.smart.refresh.layout.listener.OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView shopList;
    private View headView;
    private ShopFragmentAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * The 1-based page last requested. Refresh resets it, load-more raises it, and a failed later
     * page lowers it again.
     */
    private int pageNo = 1;

    public static ShopListFragment newInstance() {
        Bundle args = new Bundle();
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shop_fragment;
    }

    @Override
    protected void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh);
        shopList = rootView.findViewById(R.id.shop_list);

        headView = View.inflate(activity, R.layout.fragment_shop_head, null);
    }

    @Override
    protected void initData() {

        shopList.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ShopFragmentAdapter();
        adapter.addHeaderView(headView);
        shopList.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        adapter.getLoadMoreModule().setOnLoadMoreListener(this);

        adapter.setOnItemClickListener((adapter, view, position) -> {

            Bundle bundle = new Bundle();
            // The adapter item at this position is cast to ShopBean.ListBean, and its id becomes
            // the "storeId" argument that ShopDetailFragment reads.
            bundle.putInt("storeId", ((ShopBean.ListBean)adapter.getData().get(position)).getId());
            ((SupportFragment) getParentFragment()).start(ShopDetailFragment.newInstance(bundle));
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The dialog is created and shown only on first lazy init. onFinish dismisses it after
        // requests end.
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        // Asks for the location first; whatever the answer, triggers the first load through the
        // refresh callback, which resets to page 1.
        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> onRefresh(refreshLayout));
    }

    @Override
    public void onLoadMore() {
        // The page number is increased before the request is sent; a failed request steps it back.
        pageNo += 1;
        loadShopList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1, so the response replaces the adapter data instead
        // of being appended.
        pageNo = 1;
        loadShopList();
    }


    private void loadShopList(){

        Map<String, Object> jsonParams = new HashMap<>();
        // When there is no location, both coordinates are sent as empty strings instead of leaving
        // the keys out.
        Location location = LocationUtils.getLocation();
        if (location != null) {
            jsonParams.put("longitude", location.getLongitude());
            jsonParams.put("latitude", location.getLatitude());
        } else {
            jsonParams.put("longitude", "");
            jsonParams.put("latitude", "");
        }

        // The city code also falls back to an empty string when there is no location or its code
        // is empty.
        if (location != null && !TextUtils.isEmpty(location.getCityCode())) {
            jsonParams.put("cityCode", location.getCityCode());
        } else {
            jsonParams.put("cityCode", "");
        }

        // Example body for the first page with no location: longitude "", latitude "", cityCode
        // "", pageSize 10, pageNo 1.
        jsonParams.put("pageSize", 10);
        jsonParams.put("pageNo", pageNo);
        // A captured copy of the page, so the callbacks act on the page this request asked for
        // even if pageNo changes before the response arrives.
        final int page = pageNo;

        Gson gson = new Gson();
        String jsonStr = gson.toJson(jsonParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);

        ShopApiFactory.getShopApi().getShopList(body)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<ShopBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ShopBean> shopBeanBasicResponse) {

                        List<ShopBean.ListBean> itemBeans;
                        // A null list is treated as an empty page.
                        if(shopBeanBasicResponse.getData().getList() != null){
                            itemBeans = shopBeanBasicResponse.getData().getList();
                        }else{
                            itemBeans = new ArrayList<>();
                        }

                        // Page 1 replaces the data and leaves the load-more state unchanged. Later
                        // pages are appended, and then load-more is either re-enabled or, on an
                        // empty page, ended.
                        if (page == 1) {
                            adapter.setNewData(itemBeans);

                        } else {
                            adapter.addData(itemBeans);
                            if (itemBeans.size() > 0) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                // An empty later page means there is no more data, so load-more
                                // stops.
                                adapter.getLoadMoreModule().loadMoreEnd(true);
                            }
                        }
                    }
                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // The refresh indicator is closed and the loading dialog dismissed each
                        // time this callback runs.
                        refreshLayout.finishRefresh();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Only a failed later page is rolled back. For example, if page 3 fails,
                        // pageNo returns to 2, so the next load-more asks for page 3 again. A
                        // failed page 1 leaves pageNo at 1.
                        if (e != null && page > 1) {
                            pageNo--;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }
}
