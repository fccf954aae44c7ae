/*
 * Lists a member's orders for one status, 10 per request, with pull-to-refresh, load-more and
 * buttons on each row. loadOrders posts a JSON body and turns the returned orders into adapter
 * rows with OrderStatusHelper.buildOrderItems; page 1 replaces the rows and later pages append to
 * them. A reload from page 1 follows each onSupportVisible callback, each successful cancellation
 * or confirmed receipt, and each "refresh_orders" or "refreshpaystatus" bus event. Row buttons
 * read the pay bean's status code to choose between cancel, logistics, rebuy, pay, confirm receipt
 * and comment.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.PayOrderFragment;
import com.galmelix.mall.fragments.my.adapter.Order_Recy_Adapter;
import com.galmelix.mall.fragments.my.bean.MultipleItem_Order;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.OrderGoodsBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.order.view.OrderStatusHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersFragment extends BaseMvpFragment implements OnItemClickListener, OnItemChildClickListener {
    /**
     * Order status filter taken from the arguments and sent as "status" in every request.
     */
    private int status;

    private RecyclerView recyclerView;
    private Order_Recy_Adapter adapter;
    /**
     * Holds the order list of the latest response; loadOrders resets it at the start of each
     * request.
     */
    private List<OrderGoodsBean.ListBean> orders;
    /**
     * Next page to request, counted from 1. Load-more raises it, and a failed later-page request
     * lowers it again.
     */
    private int pageNo = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * A layout-level empty view that the fragment shows and hides itself, instead of using the
     * adapter's empty view.
     */
    private RelativeLayout emptyLayout;
    /**
     * 评价
     */
    private OrderDetailsBean.OrderProductViewListBean selectedProduct; //点击选择评价的商品

    /**
     * Stores the status under "status"; initViews reads it back before any request is made.
     */
    public static OrdersFragment newInstance(int status) {
        Bundle args = new Bundle();
        args.putInt("status", status);
        OrdersFragment fragment = new OrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vp_orders;
    }

    @Override
    protected void initViews() {
        status = getArguments().getInt("status");
        recyclerView = rootView.findViewById(R.id.recy_orders);
        refreshLayout = rootView.findViewById(R.id.smart_refresh);
        emptyLayout = rootView.findViewById(R.id.rl_empty);
        // The adapter has to exist before the load-more listener is attached to it.
        initAdapter();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadOrders(pageNo);

            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request; onFinish lowers it again if the request
                // fails.
                pageNo++;
                loadOrders(pageNo);
            }
        });
    }


    @Override
    protected void initData() {
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    /**
     * Each time this callback fires, the list restarts from page 1 and earlier pages are
     * discarded.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        pageNo = 1;
        loadOrders(pageNo);
    }

    /**
     * The page is passed in and captured as final, so the callbacks judge replace-or-append by the
     * page this call asked for, not by the current pageNo.
     */
    private void loadOrders(final int page) {
        orders = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("pageNo", page);
            // The page size is fixed at 10. The member id is sent under the key "memberNo".
            jsonObject.put("pageSize", 10);
            jsonObject.put("memberNo", UserManager.getUser().getMemberId());
            jsonObject.put("status", status);
            jsonObject.put("timeType", 0);
            // The body is the JSONObject's string form, sent as application/json.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            MineApiManager.getApiService().getOrderList(body)
                    .compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<OrderGoodsBean>>() {
                @Override
                public void onSuccess(BasicResponse<OrderGoodsBean> basicResponse) {
                    List<MultipleItem_Order> itemlist;
                    OrderGoodsBean bean = basicResponse.getData();
                    orders = bean.getList();
                    // A response with a null or empty list produces no rows. The empty view
                    // appears only when that happens on page 1; on a later page it stays hidden
                    // because earlier rows are still shown.
                    if (orders != null && orders.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        itemlist = OrderStatusHelper.buildOrderItems(orders);
                    } else {
                        itemlist = new ArrayList<>();
                        if (page == 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    // For example, page 2 with 0 rows appends nothing and calls loadMoreEnd(true),
                    // which stops paging; with rows, it calls loadMoreComplete.
                    if (page == 1) {
                        adapter.setNewData(itemlist);
                    } else {
                        adapter.addData(itemlist);
                        if (itemlist.size() > 0) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                    }
                }

                @Override
                public void onFinish(Throwable e) {
                    super.onFinish(e);
                    // Runs on success and on failure, so the refresh spinner always stops.
                    refreshLayout.finishRefresh();
                    // Only a failed later page is rolled back. For example, if page 4 fails,
                    // pageNo goes back to 3.
                    if (e != null && page > 1) {
                        pageNo--;
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from put ends the method here, so no request is sent.
            e.printStackTrace();
        }
    }


    /**
     * 初始化订单列表适配器
     */
    private void initAdapter() {
        // Starts with an empty list; rows arrive through setNewData or addData in loadOrders.
        adapter = new Order_Recy_Adapter(context, new ArrayList<>());
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<MultipleItem_Order> data = adapter.getData();
        MultipleItem_Order multipleItem_order = data.get(position);
        MultipleItem_Order.Real_PayBean payBean = multipleItem_order.getPayBean();
        String memberId = UserManager.getUser().getMemberId();
        // The order number falls back to "" when the row has no pay bean.
        String orderNo = (payBean != null ? payBean.getOrderNo() : "");

        switch (view.getId()) {
            case R.id.tv_cancle:
                // On the first button, status "10" asks to cancel the order, while "50" and "60"
                // open logistics. Any other status does nothing.
                switch (payBean.getStatus()) {
                    case "10":
                        cancelOrder(orderNo, memberId);
                        break;
                    case "50":
                        MineApiManager.showLogistics(this, payBean.getOrderNo(), true);
                        break;
                    case "60":
                        MineApiManager.showLogistics(this, payBean.getOrderNo(), true);
                        break;
                }

                break;
            case R.id.tv_rebuy:
                // The second button's action depends on status. Statuses 80, 81, 20, 21, 30, 40 and 91
                // rebuy, "10" goes to payment, and "50" or "60" confirm receipt.
                if ("80".equals(payBean.getStatus()) || "81".equals(payBean.getStatus()) || "20".equals(payBean.getStatus()) || "21".equals(payBean.getStatus()) || "30".equals(payBean.getStatus()) || "40".equals(payBean.getStatus()) || "91".equals(payBean.getStatus())) {
                    MineApiManager.reBuy(this, memberId, payBean.getOrderNo(), true);
                } else if ("10".equals(payBean.getStatus())) {
                    // The pay screen receives the order number and the pay price as a string,
                    // under "orderNumber" and "payAmount".
                    Bundle bundle = new Bundle();
                    bundle.putString("orderNumber", orderNo);
                    bundle.putString("payAmount", String.valueOf(payBean.getPayPrice()));
                    ((BaseSwipeBackFragment) getParentFragment()).start(PayOrderFragment.newInstance(bundle));
                } else if ("50".equals(payBean.getStatus()) || "60".equals(payBean.getStatus())) {
                    confirmReceipt(orderNo, memberId);
                }
                break;
            case R.id.tv_evaluate:
                // The clicked product is kept in a field. A comment status of "1" shows a toast
                // instead of opening the comment page.
                selectedProduct = multipleItem_order.getProductViewListBean();
                if ("1".equals(selectedProduct.getCommentStatus())) {
                    ToastUtils.show("您已评价过");
                } else {
                    MineApiManager.openComment(this, selectedProduct, true);
                }
                break;
        }
    }

    /**
     * ** 取消订单 ** *
     */
    private void cancelOrder(final String orderNo, final String memberId) {
        // Nothing happens until the right-hand button is confirmed, because the left button has no
        // listener.
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setContent("是否确认取消订单");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm(String val) {
                // On success the list reloads from page 1 so the cancelled order shows its new
                // state; a failure only goes through the default observer.
                MineApiManager.getApiService().cancelOrder(orderNo, memberId, "MC")
                        .compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        ToastUtils.show("订单已取消");
                        pageNo = 1;
                        loadOrders(pageNo);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * ** 确认收货 ** *
     */
    private void confirmReceipt(final String orderNo, final String memberId) {
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setContent("是否确认收货");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm(String val) {
                // The order number is sent under the key "orderId".
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("orderId", orderNo);
                hashMap.put("memberId", memberId);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(hashMap));
                MineApiManager.getApiService().confirmReceipt(body)
                        .compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse basicResponse) {
                        ToastUtils.show("收货成功");
                        pageNo = 1;
                        loadOrders(pageNo);
                    }
                });
            }
        });
        dialog.show();
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only rows of view type 2 respond to a tap. They carry a product bean, which is passed to
        // OrderStatusHelper.openOrderPage.
        if (adapter.getItemViewType(position) == 2) {
            MultipleItem_Order multipleItem_order = (MultipleItem_Order) adapter.getData().get(position);
            OrderDetailsBean.OrderProductViewListBean bean = multipleItem_order.getProductViewListBean();
            OrderStatusHelper.openOrderPage(bean, context);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Turns on event-bus delivery, which onLoginOutMessage needs in order to receive events.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(BusEvent busEvent) {
        // Only these two actions are handled; any other BusEvent is ignored.
        switch (busEvent.getAction()) {
            case "refreshpaystatus":
            case "refresh_orders":
                // Reloads from page 1, as pull-to-refresh does.
                pageNo = 1;
                loadOrders(pageNo);
                break;
        }
    }
}
