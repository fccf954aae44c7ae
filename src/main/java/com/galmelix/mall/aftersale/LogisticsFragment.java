/*
 * Shows the shipment trace for one order. newInstance puts the order number in the arguments, and
 * initViews reads it back. initViews then wires the toolbar, the list with its empty placeholder,
 * and starts loadLogistics, which requests the trace for the logged-in member and that order. On
 * success the response fills the list and the shipment id label. For two known provider codes it
 * also sets the carrier label.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.adapter.LogisticsAdapter;
import com.galmelix.mall.fragments.my.bean.LogisticsBean;
import com.galmelix.mall.fragments.my.bean.LogisticsBeanInfo;
import com.galmelix.mall.order.view.EmptyOrderView;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogisticsFragment extends BaseMvpFragment {

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private List<LogisticsBean> logisticsList;
    private LogisticsAdapter adapter;
    private TextView orderNoView, shippingWayView;
    /**
     * Starts as an empty string and is replaced in initViews from the "orderNo" argument;
     * loadLogistics sends it as the order key of the request.
     */
    private String orderNo = "";

    /**
     * Fragments are recreated through a no-argument constructor, so the order number travels in
     * the arguments Bundle under "orderNo", the same key initViews reads back.
     */
    public static LogisticsFragment newInstance(String orderNo) {
        Bundle args = new Bundle();
        args.putString("orderNo", orderNo);
        LogisticsFragment fragment = new LogisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created; loadLogistics calls the API service itself.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.logistics_fragment;
    }

    @Override
    protected void initViews() {
        orderNo = getArguments().getString("orderNo");
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon closes this fragment through pop.
                pop();
            }
        });

        shippingWayView = rootView.findViewById(R.id.tv_sendway);
        orderNoView = rootView.findViewById(R.id.tv_orderNo);
        recyclerView = rootView.findViewById(R.id.recy_logistics);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Begins with an empty list so the empty view attached below is what shows until a
        // response arrives; setNewData later swaps in the trace list.
        adapter = new LogisticsAdapter(new ArrayList<LogisticsBean>(), activity);
        View view = EmptyOrderView.createEmptyView("暂无物流信息", R.drawable.icon_logistics, activity);

        adapter.setEmptyView(view);

        recyclerView.setAdapter(adapter);

        // Called last because onSuccess writes to adapter, orderNoView and shippingWayView, all of
        // which are assigned above.
        loadLogistics();
    }

    @Override
    protected void initData() {

    }

    /**
     * Combines the logged-in member id from UserManager with orderNo. A response with null data
     * changes nothing, leaving the empty view and unfilled labels.
     */
    private void loadLogistics() {
        MineApiManager.getApiService().getLogisticsInfo(UserManager.getUser().getMemberId(), orderNo)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<LogisticsBeanInfo>>() {
                    @Override
                    public void onSuccess(BasicResponse<LogisticsBeanInfo> response) {
                        if (response.getData() != null) {
                            logisticsList = response.getData().getTraceList();
                            // Reverses the list in place, so a trace returned as [a, b, c] is
                            // displayed as c, b, a.
                            Collections.reverse(logisticsList);
                            orderNoView.setText(response.getData().getShipId());
                            adapter.setNewData(logisticsList);

                            // Only the codes "jd" and "sf" set a carrier label; a null or any
                            // other code leaves shippingWayView unchanged.
                            if (response.getData().getShipProviderCD() != null) {
                                String shipProviderCD = response.getData().getShipProviderCD();
                                if ("jd".equals(shipProviderCD)) {
                                    shippingWayView.setText("京东快递");
                                } else if ("sf".equals(shipProviderCD)) {
                                    shippingWayView.setText("顺丰");
                                }
                            }
                        }
                    }
                });
    }
}
