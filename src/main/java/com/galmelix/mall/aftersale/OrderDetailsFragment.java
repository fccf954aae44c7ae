/*
 * Shows a pending-payment order fetched by order number for the logged-in member, including how
 * long is left to pay. initViews reads the order number, finds the views and sets defaults, then
 * requests the order. When it arrives, bindOrderDetails fills the views and computes the remaining
 * time once, and the order is kept in orderDetails. Clicks do nothing until it is stored; after
 * that they cancel the order after a confirmation, copy its number, open the invoice page or go to
 * payment. A successful cancel closes the page and posts a "refresh_orders" event on the event
 * bus.
 */
package com.galmelix.mall.aftersale;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.home.PayOrderFragment;
import com.galmelix.mall.fragments.my.adapter.DetailsRecy_Adapter;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.order.view.OrderStatusHelper;
import com.galmelix.mall.utils.AddressArea;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.DateUtils;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * The fragment listens for taps on the cancel, pay, copy and invoice views.
 */
public class OrderDetailsFragment extends BaseMvpFragment implements View.OnClickListener{

    private static final String KEY_ORDER_NO = "orderNo";

    private AddressArea addressArea;
    private String orderNo;
    /**
     * Null until the order request succeeds; onClick returns early while it is null.
     */
    private OrderDetailsBean orderDetails;
    private TextView statusNameView, receiverNameView, phoneView, addressView,
            orderNoView, statusView, goodsCountView, totalPriceView,copyView, endTimeView,
            orderNoCopyView, cancelView, payView, timeView, sendWayView, typeView;
    private RecyclerView detailsRecycler;
    /**
     * Set by bindOrderDetails from the invoice type: true for 2, 3 and 4, otherwise false.
     */
    private boolean invoiceRequired = false;

    public static OrderDetailsFragment newInstance(String orderNo) {
        Bundle args = new Bundle();
        args.putString(KEY_ORDER_NO, orderNo);
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_details;
    }

    @Override
    protected void initViews() {
        orderNo = getArguments().getString(KEY_ORDER_NO);
        addressArea = new AddressArea();
        addressArea.init();
        bindViews();
        // The views are found before the request starts because its callback writes to them.
        loadOrderDetails();
    }

    private void bindViews() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        statusNameView = rootView.findViewById(R.id.tv_status_name);
        // bindOrderDetails sets only the status row, not this header, so the header keeps "待付款".
        statusNameView.setText("待付款");
        receiverNameView = rootView.findViewById(R.id.tv_username);
        phoneView = rootView.findViewById(R.id.tv_tel);
        addressView = rootView.findViewById(R.id.tv_adress);
        orderNoView = rootView.findViewById(R.id.tv_ordernm);
        statusView = rootView.findViewById(R.id.tv_status);
        detailsRecycler = rootView.findViewById(R.id.recy_details);
        goodsCountView = rootView.findViewById(R.id.tv_goos_num);
        totalPriceView = rootView.findViewById(R.id.tv_total_price);
        // In this layout tv_cancle is the cancel button and tv_rebuy, relabelled here, is the pay
        // button.
        cancelView = rootView.findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener(this);
        payView = rootView.findViewById(R.id.tv_rebuy);
        payView.setText(getString(R.string.right_topay));
        payView.setOnClickListener(this);
        orderNoCopyView = rootView.findViewById(R.id.tv_order_numbercy);
        copyView = rootView.findViewById(R.id.tv_copy);
        copyView.setOnClickListener(this);
        timeView = rootView.findViewById(R.id.tv_time);
        sendWayView = rootView.findViewById(R.id.tv_send_Way);
        // The shipping row is hidden, although bindOrderDetails still sets its text.
        sendWayView.setVisibility(View.GONE);
        typeView = rootView.findViewById(R.id.tv_type);
        typeView.setOnClickListener(this);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
    }

    private void loadOrderDetails() {
        MineApiManager.getApiService().getOrderDetails(orderNo, UserManager.getUser().getMemberId()).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<OrderDetailsBean>>() {
            @Override
            public void onSuccess(BasicResponse<OrderDetailsBean> response) {
                orderDetails = response.getData();
                // Null data is stored as is; bindOrderDetails then binds nothing and the buttons
                // stay inert.
                bindOrderDetails(orderDetails);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    private void bindOrderDetails(OrderDetailsBean bean) {
        if (bean != null && bean.getOrderProductViewList().size() > 0) {
            // 付款截止时间
            long submitTime = DateUtils.parseToMillis(bean.getDateSubmit());
            Date submitDate = new Date();
            submitDate.setTime(submitTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(submitDate);
            calendar.add(Calendar.DATE,2);
            Date finishDate = calendar.getTime();
            Date currentDate = new Date();
            currentDate.setTime(System.currentTimeMillis());
            long remainingTime = finishDate.getTime()-currentDate.getTime();
            // Integer division truncates each part. After the deadline nothing is left: 0 hours
            // 00 minutes.
            remainingTime = Math.max(0, remainingTime);
            // Example: 97,530,000 ms left is 1 day, 3 hours, 5 minutes and 30 seconds, so days is
            // 1, hour is 3 and minute is 5, and the text reads "剩余27小时05分".
            long days = remainingTime/(1000*60*60*24);
            long hour = (remainingTime-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
            long minute = (remainingTime-days*(1000 * 60 * 60 * 24)-hour*(1000 * 60 * 60 ))/(1000* 60);
            // secondMillis and seconds are computed but never shown; only hours and minutes appear.
            long secondMillis = (remainingTime%(1000*60));
            long seconds = Math.round(secondMillis/1000f);

            // Pads minutes to two digits, e.g. 5 becomes "05".
            if (minute>=10) {
                // Days are folded into hours, so the text has no day part.
                endTimeView.setText("剩余" + (days * 24 + hour) + "小时" + minute + "分");
            } else {
                endTimeView.setText("剩余" + (days * 24 + hour) + "小时" + "0" + minute + "分");
            }
            receiverNameView.setText(bean.getReceiveName());
            phoneView.setText(bean.getReceivePhone());
            addressView.setText(OrderStatusHelper.formatReceiveAddress(bean));
            orderNoView.setText(bean.getOrderNo());
            OrderStatusHelper.setStatusText(statusView, bean.getStatus(), bean.getCommentStatus());
            detailsRecycler.setLayoutManager(new LinearLayoutManager(context));
            // The plain adapter lists the products without row buttons.
            DetailsRecy_Adapter adapter = new DetailsRecy_Adapter(context, bean.getOrderProductViewList());
            detailsRecycler.setAdapter(adapter);
            // Sums units over all products, not rows.
            int goodsCount = 0;
            for (OrderDetailsBean.OrderProductViewListBean product : bean.getOrderProductViewList()) {
                goodsCount += product.getCount();
            }
            // The coupon discount appears only when its amount is above zero.
            if (bean.getCouponsAmount()>0){
                goodsCountView.setText("共"+goodsCount+"件商品"+" 优惠券折扣-"+"¥"+ PriceFormatUtils.format(bean.getCouponsAmount())+" 实付款");
            }else {
                goodsCountView.setText("共"+goodsCount+"件商品"+" 实付款");
            }
            totalPriceView.setText("¥" + PriceFormatUtils.format(bean.getOrderPrice()));
            orderNoCopyView.setText(bean.getOrderNo());
            timeView.setText(bean.getDateSubmit());
            // null clears the text, "jd" and "sf" get their names, and other codes leave the text
            // unchanged.
            if (bean.getShipProviderCd() == null) {
                sendWayView.setText("");
            } else if ("jd".equals(bean.getShipProviderCd().toString())) {
                sendWayView.setText("京东快递");
            } else if ("sf".equals(bean.getShipProviderCd().toString())) {
                sendWayView.setText("顺丰");
            }
            // Type 1 also removes the row's compound drawables; unknown types set no text.
            switch (bean.getInvoiceType()) {
                case 1:
                    invoiceRequired = false;
                    typeView.setText("不要发票");
                    typeView.setCompoundDrawables(null,null,null,null);
                    break;
                case 2:
                    typeView.setText("增值税普通纸质发票");
                    invoiceRequired = true;
                    break;
                case 3:
                    typeView.setText("增值税专用发票");
                    invoiceRequired = true;
                    break;
                case 4:
                    typeView.setText("增值税普通电子发票");
                    invoiceRequired = true;
                    break;
                default:
                    invoiceRequired = false;
                    break;
            }
        }
    }

    /**
     * Nothing to do here; loading starts in initViews.
     */
    @Override
    protected void initData() {

    }

    /**
     * Asks for confirmation first; the left button has no listener and the request is sent only
     * from the right button's onConfirm.
     */
    private void cancelOrder(final String orderNo, final String memberId) {
        DialogBuilder dialog = new DialogBuilder(context);
        dialog.setContent("是否确认取消订单");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("确定", new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm(String val) {
                // Sends the order number and member id given as parameters with the fixed code
                // "MC", using the RxSchedulers overload that takes no fragment.
                MineApiManager.getApiService().cancelOrder(orderNo, memberId, "MC").compose(RxSchedulers.applySchedulers()).subscribe(new DefaultObserver<BasicResponse>() {
                    @Override
                    public void onSuccess(BasicResponse response) {
                        ToastUtils.show("订单已取消");
                        // The page closes first, then the event tells other listeners to reload
                        // their order lists.
                        pop();
                        EventBusUtils.post(new BusEvent("refresh_orders"));
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }


    @Override
    public void onClick(View view) {
        // The buttons act on the loaded order, so they wait for it.
        if (orderDetails == null) {
            return;
        }
        switch (view.getId()) {
           case R.id.tv_cancle:
                // The member id is read from UserManager at tap time.
                cancelOrder(orderDetails.getOrderNo(), UserManager.getUser().getMemberId());
                break;
            case R.id.tv_copy:
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (orderDetails != null) {
                    cm.setText(orderDetails.getOrderNo());
                }
                ToastUtils.show("单号复制成功");
                break;
            case R.id.tv_type:
                if (invoiceRequired)
                    start(InvoiceDetailFragment.newInstance(orderDetails.getOrderNo()));
                break;
            case R.id.tv_rebuy:
                Bundle bundle = new Bundle();
                // The order number comes from the arguments, while the amount is the loaded
                // order's price turned into a string; PayOrderFragment receives both with the key
                // naming this page as the source.
                bundle.putString("orderNumber",orderNo);
                bundle.putString("payAmount",String.valueOf(orderDetails.getOrderPrice()));
                bundle.putString("FromFragment","FragmentOrderDetails_toPay");
                start(PayOrderFragment.newInstance(bundle));
                break;
            default:
                break;
        }
    }
}
