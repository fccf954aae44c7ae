/*
 * Lists the user's favorite products and opens a product's detail page when a row is tapped.
 * initData picks the member id, or the marker "-1" when no user is logged in, and sets up the
 * adapter with its own empty view. Each time the fragment becomes visible, onRefresh resets pageNo
 * to 1 and loadFavorites posts the query, whose returned list replaces the adapter's items.
 * onRefresh and onLoadMore share pageNo with loadFavorites.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.home.ProductDetailFragment;
import com.galmelix.mall.fragments.home.adapter.FragmentFavoriteItemAdapter;
import com.galmelix.mall.fragments.my.bean.MyFavoriteBean;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FavoriteListFragment extends BaseMvpFragment implements OnRefreshListener, OnLoadMoreListener {

    private Toolbar toolbar;
    private RecyclerView favoriteList;
    private SmartRefreshLayout refreshLayout;
    private String memberId;
    private FragmentFavoriteItemAdapter adapter;
    /**
     * Page sent with the next query: onRefresh resets it to 1 and onLoadMore raises it by one.
     */
    private int pageNo = 1;

    public static FavoriteListFragment newInstance() {
        Bundle args = new Bundle();
        FavoriteListFragment fragment = new FavoriteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_favorite_list;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        favoriteList = findView(R.id.rcyl_my_favorite_list);
        refreshLayout = findView(R.id.smart_refresh);
    }

    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(v -> pop());
        // A guest gets the "-1" marker, which makes loadFavorites leave memberId out of the body.
        if (UserManager.isLoggedIn()) {
            memberId = UserManager.getUser().getMemberId();
        } else {
            memberId = "-1";
        }

        adapter = new FragmentFavoriteItemAdapter();
        favoriteList.setLayoutManager(new LinearLayoutManager(context));
        favoriteList.setAdapter(adapter);
        // The shared empty_order layout is inflated and its image and message replaced, so this
        // screen shows its own picture and text while the list is empty.
        View viewEmpty = View.inflate(context, R.layout.empty_order, null);
        ImageView emptyImg = viewEmpty.findViewById(R.id.iv_empty);
        TextView emptyTv = viewEmpty.findViewById(R.id.tv_empty_message);
        emptyImg.setImageResource(R.drawable.ico_empty_favorite);
        emptyTv.setText("您的收藏夹里什么都没有哦~");
        adapter.setEmptyView(viewEmpty);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The product id is passed to ProductDetailFragment as a string.
            MyFavoriteBean.ListBean item = ((MyFavoriteBean.ListBean) adapter.getItem(position));
            start(ProductDetailFragment.newInstance(String.valueOf(item.getProductId())));
        });

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The list is fetched again on every visibility, including on return from a product
        // detail.
        onRefresh(refreshLayout);
    }

    private void loadFavorites() {
        HashMap<String, Object> map = new HashMap();
        // "-1" marks a guest without a member id
        if (!"-1".equals(memberId)) {
            map.put("memberId", memberId);
        }
        // Page number and a fixed page size of 12 go with every query.
        map.put("pageNo", pageNo);
        map.put("pageSize", 12);
        String json = new Gson().toJson(map);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        MineApiManager.getApiService().getFavorites(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<MyFavoriteBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MyFavoriteBean> basicResponse) {
                        // A response with null data leaves the current rows as they are.
                        if (basicResponse.getData() == null) {
                            return;
                        }
                        int total = basicResponse.getData().getTotal();
                        List<MyFavoriteBean.ListBean> list = basicResponse.getData().getList();
                        // The returned list replaces all rows, whatever page was asked for.
                        adapter.setNewData(basicResponse.getData().getList());
                    }
                });

    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onLoadMore() {
        // pageNo is raised before the query so loadFavorites sends the next page.
        pageNo += 1;
        loadFavorites();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNo = 1;
        loadFavorites();
    }
}
