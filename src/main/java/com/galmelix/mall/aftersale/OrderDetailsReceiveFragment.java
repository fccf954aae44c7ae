/*
 * Shows one order that is waiting for the buyer to receive it, and offers logistics, buy-again and
 * confirm-receipt actions on it. initViews reads the order number that newInstance stored in the
 * arguments, binds the views with fixed labels, then requests the order details for that number
 * and the logged-in member. When the response arrives, the bean is kept in a field and
 * showOrderDetails fills the views and sets the invoice flag. onClick reads both fields and
 * ignores its taps until the bean is set. Confirming receipt posts a JSON body, closes this screen
 * and broadcasts a refresh_orders event.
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
import com.galmelix.mall.order.view.OrderStatusHelper;
import com.galmelix.mall.fragments.my.adapter.DetailsRecy_Adapter;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.utils.AddressArea;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OrderDetailsReceiveFragment extends BaseMvpFragment implements View.OnClickListener {

    private TextView statusNameText, receiverNameText, phoneText, addressText, orderNoText, statusText, goodsNumText, totalPriceText, orderNoCopyText, copyText, timeText;
    private TextView sendWayText,  invoiceTypeText;
    private RecyclerView productList;
    private TextView orderButton1, orderButton2, orderButton3;
    /**
     * Set only by the details response. It stays null until then, and onClick treats null as the
     * signal to do nothing.
     */
    private OrderDetailsBean orderDetails;
    /**
     * True only for invoice types 2, 3 and 4. It decides whether a tap on the invoice row opens
     * the invoice detail screen, and it stays false while no order is loaded.
     */
    private boolean hasInvoice = false;

    /**
     * Read from the arguments in initViews and sent with the member id to fetch the details.
     */
    private String orderNo;

    private AddressArea addressArea;


    /**
     * Stores the order number under the "orderNo" key that initViews reads back. initViews expects
     * these arguments to be present, so the fragment is meant to be built through this factory.
     */
    public static OrderDetailsReceiveFragment newInstance(String orderNo) {
        Bundle args = new Bundle();
        args.putString("orderNo", orderNo);
        OrderDetailsReceiveFragment fragment = new OrderDetailsReceiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No presenter: this screen calls the API service directly.
     */
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_details_recieve;
    }

    /**
     * The order matters. The order number is read first because loadOrderDetails sends it. The
     * views are bound before the request because the response handler writes into them.
     */
    @Override
    protected void initViews() {
        orderNo = getArguments().getString("orderNo");

        addressArea = new AddressArea();
        addressArea.init();

        bindViews();
        loadOrderDetails();
    }

    /**
     * Looks up every view in rootView and sets the status title and the three fixed button labels.
     * Taps on the copy text, the invoice row and the buttons go to onClick, and the toolbar's
     * navigation icon closes the screen.
     */
    private void bindViews() {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        statusNameText = rootView.findViewById(R.id.tv_status_name);
        statusNameText.setText("待收货");
        receiverNameText = rootView.findViewById(R.id.tv_username);
        phoneText = rootView.findViewById(R.id.tv_tel);
        addressText = rootView.findViewById(R.id.tv_adress);

        orderNoText = rootView.findViewById(R.id.tv_ordernm);
        statusText = rootView.findViewById(R.id.tv_status);
        productList = rootView.findViewById(R.id.recy_details);
        goodsNumText = rootView.findViewById(R.id.tv_goos_num);
        totalPriceText = rootView.findViewById(R.id.tv_total_price);
        orderNoCopyText = rootView.findViewById(R.id.tv_order_numbercy);
        copyText = rootView.findViewById(R.id.tv_copy);
        copyText.setOnClickListener(this);
        timeText = rootView.findViewById(R.id.tv_time);
        sendWayText = rootView.findViewById(R.id.tv_send_Way);
        invoiceTypeText = rootView.findViewById(R.id.tv_type);
        invoiceTypeText.setOnClickListener(this);

        orderButton1 = rootView.findViewById(R.id.tv_orButton1);
        orderButton2 = rootView.findViewById(R.id.tv_orButton2);
        orderButton3 = rootView.findViewById(R.id.tv_orButton3);
        // All three buttons are shown. Their actions are tied to view ids in onClick: button 1
        // shows logistics, button 2 buys again and button 3 confirms receipt.
        orderButton1.setVisibility(View.VISIBLE);
        orderButton1.setText("查看物流");
        orderButton2.setVisibility(View.VISIBLE);
        orderButton2.setText("再次购买");
        orderButton3.setVisibility(View.VISIBLE);
        orderButton3.setText("确认收货");

        orderButton1.setOnClickListener(this);
        orderButton2.setOnClickListener(this);
        orderButton3.setOnClickListener(this);

    }

    /**
     * Fetches the details for orderNo and the current member's id. Only onSuccess is overridden
     * here, so if no successful response arrives orderDetails stays null and every action in
     * onClick stays inert.
     */
    private void loadOrderDetails() {
        MineApiManager.getApiService()
                .getOrderDetails( orderNo,  UserManager.getUser().getMemberId())
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<OrderDetailsBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<OrderDetailsBean> data) {
                        // The field is set before display. onClick can therefore act on the order
                        // even when showOrderDetails returns early for an empty product list.
                        OrderDetailsReceiveFragment.this.orderDetails = data.getData();
                        showOrderDetails(orderDetails);
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void showOrderDetails(OrderDetailsBean orderDetails) {
        // Returns without touching any view when there is no bean or no product lines, so the
        // views keep their layout values.
        if (orderDetails == null || orderDetails.getOrderProductViewList().size() <= 0) {
            return;
        }
        receiverNameText.setText(orderDetails.getReceiveName());
        phoneText.setText(orderDetails.getReceivePhone());
        addressText.setText(OrderStatusHelper.formatReceiveAddress(orderDetails));

        orderNoText.setText(orderDetails.getOrderNo());
        OrderStatusHelper.setStatusText(statusText, orderDetails.getStatus(),orderDetails.getCommentStatus());
        productList.setLayoutManager(new LinearLayoutManager(context));
        DetailsRecy_Adapter mAdapter = new DetailsRecy_Adapter(context,orderDetails.getOrderProductViewList() );
        productList.setAdapter(mAdapter);
        // Sums item quantities, not product lines. Two lines with counts 2 and 3 give "5" items.
        int goodsCount = 0;
        for (OrderDetailsBean.OrderProductViewListBean product : orderDetails.getOrderProductViewList()) {
            goodsCount += product.getCount();
        }
        // A positive coupon amount adds a discount segment, formatted by PriceFormatUtils, before
        // the paid-amount label. Zero or a negative amount shows only the item count.
        if(orderDetails.getCouponsAmount()>0) {
            goodsNumText.setText("共" + goodsCount + "件商品 优惠券折扣-¥" + PriceFormatUtils.format(orderDetails.getCouponsAmount())+" 实付款");
        } else {
            goodsNumText.setText("共" + goodsCount + "件商品 实付款");
        }
        totalPriceText.setText( "¥" + PriceFormatUtils.format(orderDetails.getOrderPrice() ) );
        orderNoCopyText.setText(orderDetails.getOrderNo());
        timeText.setText(orderDetails.getDateSubmit());
        // Only the codes "jd" and "sf" get a carrier name. A null code clears the field, and any
        // other code leaves the view's existing text unchanged.
        if (orderDetails.getShipProviderCd() == null) {
            sendWayText.setText("");
        } else {
            if ("jd".equals(orderDetails.getShipProviderCd().toString())) {
                sendWayText.setText("京东快递");
            } else if ("sf".equals(orderDetails.getShipProviderCd().toString())) {
                sendWayText.setText("顺丰");
            }
        }
        // Types 2, 3 and 4 have an invoice to open. Type 1 shows the no-invoice label and removes
        // the row's compound drawables. Any other value only clears the flag and leaves the row
        // text as it was.
        int invoiceType = orderDetails.getInvoiceType();
        switch (invoiceType) {
            case 1:
                hasInvoice = false;
                invoiceTypeText.setText("不要发票");
                invoiceTypeText.setCompoundDrawables(null, null, null, null);
                break;
            case 2:
                hasInvoice = true;
                invoiceTypeText.setText("增值税普通纸质发票");
                break;
            case 3:
                hasInvoice = true;
                invoiceTypeText.setText("增值税专用发票");
                break;
            case 4:
                hasInvoice = true;
                invoiceTypeText.setText("增值税普通电子发票");
                break;
            default:
                hasInvoice = false;
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        // The buttons act on the loaded order, so they wait for it.
        if (orderDetails == null) {
            return;
        }
        // Dispatches by view id. Ids without a case fall through to the empty default.
        switch (v.getId()) {
            case R.id.tv_orButton1:
                MineApiManager.showLogistics(this,this.orderDetails.getOrderNo(),false);
                break;
            case R.id.tv_orButton2:
                MineApiManager.reBuy(this, UserManager.getUser().getMemberId(), this.orderDetails.getOrderNo(), false );
                break;
            case R.id.tv_orButton3:
                showConfirmReceiptDialog(this.orderDetails.getOrderNo(), UserManager.getUser().getMemberId());
                break;
            case R.id.tv_type:
                // The invoice row opens the detail screen only when the loaded type has an
                // invoice. Otherwise the tap does nothing.
                if (hasInvoice) {
                    start(InvoiceDetailFragment.newInstance(this.orderDetails.getOrderNo()));
                }
                break;
            case R.id.tv_copy:
                // Copies the order number to the system clipboard and then confirms with a toast.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (orderDetails!= null ) {
                    cm.setText(orderDetails.getOrderNo());
                }
                ToastUtils.show("单号复制成功");
                break;
            default:
        }

    }
    /**
     * 确认收货
     */
    private void showConfirmReceiptDialog(String orderId, String memberId) {
        // The left button gets no listener. Only the right button sends the confirm-receipt
        // request.
        DialogBuilder dialog=new DialogBuilder(context);
        dialog.setContent("是否确认收货");
        dialog.setLeftButton("取消",null);
        dialog.setRightButton("确定", new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm(String val) {

                // The body is a JSON object with exactly two keys, orderId and memberId,
                // serialized by Gson and sent as application/json.
                HashMap<String, Object> requestData = new HashMap<>();
                requestData.put("orderId", orderId);
                requestData.put("memberId", memberId );
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(requestData));

                // Unlike the details load, applySchedulers is called here without the fragment.
                MineApiManager.getApiService()
                        .confirmReceipt(body)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new DefaultObserver<BasicResponse>() {
                            @Override
                            public void onSuccess(BasicResponse data) {
                                // On success the screen closes first, and then refresh_orders is
                                // posted for any subscriber that reloads order lists.
                                ToastUtils.show("收货成功");
                                OrderDetailsReceiveFragment.this.pop();
                                EventBusUtils.post(new BusEvent("refresh_orders"));
                            }
                        });
            }
        });
        dialog.show();
    }

}
