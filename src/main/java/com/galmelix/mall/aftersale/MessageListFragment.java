/*
 * Shows the current member's messages in a list with pull-to-refresh and an empty view. initViews
 * finds the views through rootView and sets the toolbar title, and initData builds the adapter on
 * an empty list and wires the refresh listener. onLazyInitView and each pull call loadMessages,
 * which posts the member id and replaces the rows with the response. Swipe-back is turned on for
 * this screen.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.FragmentMessageAdapter;
import com.galmelix.mall.fragments.my.bean.MessageBean;
import com.galmelix.mall.order.view.EmptyOrderView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MessageListFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView messageList;
    /**
     * Starts as the empty list given to the adapter; each successful load points it at the
     * response list, which is then handed to setNewData.
     */
    List<MessageBean> messages;

    private FragmentMessageAdapter adapter;

    public static MessageListFragment newInstance() {
        Bundle args = new Bundle();
        MessageListFragment fragment = new MessageListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initViews() {

        toolbar = rootView.findViewById(R.id.toolbar);
        refreshLayout = rootView.findViewById(R.id.smart_refresh);
        messageList = rootView.findViewById(R.id.message_list);
        toolbar.setTitle("消息");
    }

    @Override
    protected void initData() {
        messages = new ArrayList<>();

        adapter = new FragmentMessageAdapter(messages);

        messageList.setAdapter(adapter);
        toolbar.setNavigationOnClickListener(v -> pop());
        messageList.setLayoutManager(new LinearLayoutManager(context));
        // The empty view carries this screen's message and drawable and shows while the adapter
        // has no rows.
        View view = EmptyOrderView.createEmptyView("暂无消息哦", R.drawable.message_empty, context);
        adapter.setEmptyView(view);
        // A pull fetches the whole list again; there is no paging here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMessages();
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadMessages();
    }

    private void loadMessages() {
        HashMap<String, Object> map = new HashMap();

        // The body holds only the member id.
        map.put("memberId", UserManager.getUser().getMemberId());
        String json = new Gson().toJson(map);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        MineApiManager.getApiService().getMessages(requestBody)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<List<MessageBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MessageBean>> basicResponse) {
                        messages = basicResponse.getData();
                        adapter.setNewData(messages);
                    }

                    @Override
                    public void onFinish(Throwable e) {
                        super.onFinish(e);
                        // The pull indicator is finished here rather than in onSuccess, so a
                        // request ending with an error also stops it.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }


    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
}
