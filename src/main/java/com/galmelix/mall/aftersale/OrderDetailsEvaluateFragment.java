/*
 * Shows one order that awaits evaluation, or is completed or cancelled, fetched by order number
 * for the logged-in member. initViews reads the order number and status from the arguments that
 * newInstance writes, finds the views and sets fixed defaults, then requests the order. When the
 * response arrives, bindOrderDetails fills the views, and the order is kept in orderDetails for
 * the click handlers, which do nothing until it is set. Product rows send their button taps to
 * onItemChildClick, which copies the tapped product together with the order number and opens the
 * comment or return page.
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
import com.galmelix.mall.fragments.my.adapter.DetailsRecy_Adapter;
import com.galmelix.mall.fragments.my.adapter.DetailsRecy_Adapter_toEvulate;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.order.view.OrderStatusHelper;
import com.galmelix.mall.utils.AddressArea;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

/**
 * The fragment is itself the listener for the copy, invoice and action-button views and for child
 * clicks in the evaluate row adapter.
 */
public class OrderDetailsEvaluateFragment extends BaseMvpFragment implements View.OnClickListener,
        OnItemClickListener,
        OnItemChildClickListener {

    /**
     * Argument keys shared by newInstance, which writes them, and initViews, which reads them
     * back.
     */
    private static final String KEY_ORDER = "orderNo";
    private static final String KEY_STATUS = "status";

    private AddressArea addressArea;
    private String orderNo;
    private String status;
    /**
     * Null until the order request succeeds; onClick and onItemChildClick read the order from here
     * instead of fetching it again.
     */
    private OrderDetailsBean orderDetails;
    private TextView statusNameView, receiverNameView, phoneView, addressView,
            orderNoView, statusView, goodsCountView, totalPriceView,copyView,
            orderNoCopyView, timeView, sendWayView, typeView, orderButton1View, orderButton2View, orderButton3View;
    private RecyclerView detailsRecycler;
    private DetailsRecy_Adapter_toEvulate adapter;
    /**
     * Set by bindOrderDetails: true for invoice types 2, 3 and 4, false for 1 and for any other
     * value, and checked before the invoice page opens.
     */
    private boolean invoiceRequired = false;

    /**
     * Also the page of completed (70 commented, 80) and cancelled (81, 91) orders.
     */
    public static OrderDetailsEvaluateFragment newInstance(String orderNo, String status) {
        // Both values go into the arguments Bundle, so the fragment gets them back through
        // getArguments after it is recreated.
        Bundle args = new Bundle();
        args.putString(KEY_ORDER, orderNo);
        args.putString(KEY_STATUS, status);
        OrderDetailsEvaluateFragment fragment = new OrderDetailsEvaluateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the request in loadOrderDetails is made directly from the
        // fragment.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_details_evaluate;
    }

    @Override
    protected void initViews() {
        // The status argument only tells the cancelled-order page (81, 91) apart; the header shows
        // "待评价" until the loaded order's status sets it in bindOrderDetails.
        orderNo = getArguments().getString(KEY_ORDER);
        // Kept as a string and compared with "81" and "91" when the product list is bound.
        status = getArguments().getString(KEY_STATUS);
        addressArea = new AddressArea();
        addressArea.init();
        // The views must be found before the request starts, because its success callback writes
        // straight into them.
        bindViews();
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
        statusNameView.setText("待评价");
        receiverNameView = rootView.findViewById(R.id.tv_username);
        phoneView = rootView.findViewById(R.id.tv_tel);
        addressView = rootView.findViewById(R.id.tv_adress);
        orderNoView = rootView.findViewById(R.id.tv_ordernm);
        statusView = rootView.findViewById(R.id.tv_status);
        detailsRecycler = rootView.findViewById(R.id.recy_details);
        goodsCountView = rootView.findViewById(R.id.tv_goos_num);
        totalPriceView = rootView.findViewById(R.id.tv_total_price);
        orderNoCopyView = rootView.findViewById(R.id.tv_order_numbercy);
        copyView = rootView.findViewById(R.id.tv_copy);
        copyView.setOnClickListener(this);
        timeView = rootView.findViewById(R.id.tv_time);
        sendWayView = rootView.findViewById(R.id.tv_send_Way);
        typeView = rootView.findViewById(R.id.tv_type);
        typeView.setOnClickListener(this);
        orderButton1View = rootView.findViewById(R.id.tv_orButton1);
        orderButton2View = rootView.findViewById(R.id.tv_orButton2);
        orderButton3View = rootView.findViewById(R.id.tv_orButton3);
        // Every status this page shows gets the same buttons: the first two are hidden and the
        // third becomes the rebuy button.
        orderButton1View.setVisibility(View.GONE);
        orderButton2View.setVisibility(View.GONE);
        orderButton3View.setVisibility(View.VISIBLE);
        orderButton3View.setText("再次购买");
        orderButton3View.setBackgroundResource(R.drawable.shape_empty_rect);
        orderButton2View.setOnClickListener(this);
        orderButton3View.setOnClickListener(this);

    }



    private void loadOrderDetails() {
        // The request runs through RxSchedulers bound to this fragment, and the views are filled
        // only in onSuccess.
        MineApiManager.getApiService().getOrderDetails(orderNo, UserManager.getUser().getMemberId()).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse<OrderDetailsBean>>() {
            @Override
            public void onSuccess(BasicResponse<OrderDetailsBean> response) {
                // The data is stored even if it is null; bindOrderDetails then binds nothing, and
                // the click handlers keep returning early.
                orderDetails = response.getData();
                bindOrderDetails(orderDetails);
            }
        });
    }


    @SuppressLint("SetTextI18n")
    private void bindOrderDetails(OrderDetailsBean bean) {
        // A missing order, or one with no products, leaves every view at its defaults; the product
        // list itself is expected to be non-null.
        if (bean != null && bean.getOrderProductViewList().size() > 0) {
            receiverNameView.setText(bean.getReceiveName());
            phoneView.setText(bean.getReceivePhone());
            addressView.setText(OrderStatusHelper.formatReceiveAddress(bean));
            orderNoView.setText(bean.getOrderNo());
            // The same status text goes to the status row and to the header, replacing the default
            // "待评价".
            OrderStatusHelper.setStatusText(statusView, bean.getStatus(), bean.getCommentStatus());
            OrderStatusHelper.setStatusText(statusNameView, bean.getStatus(), bean.getCommentStatus());
            detailsRecycler.setLayoutManager(new LinearLayoutManager(context));
            // The evaluate adapter gets the comment status and this fragment as its child
            // listener; it is built even when the plain adapter is used instead.
            adapter = new DetailsRecy_Adapter_toEvulate(context, bean.getOrderProductViewList(),bean.getCommentStatus());
            adapter.setOnItemChildClickListener(this);
            // A cancelled order (81, 91) lists its products without the evaluate and after-sale
            // buttons.
            if ("81".equals(status) || "91".equals(status)) {
                detailsRecycler.setAdapter(new DetailsRecy_Adapter(context, bean.getOrderProductViewList()));
            } else {
                detailsRecycler.setAdapter(adapter);
            }
            // Counts units, not rows: two products with counts 2 and 3 give "共5件商品".
            int goodsCount = 0;
            for (OrderDetailsBean.OrderProductViewListBean product : bean.getOrderProductViewList()) {
                goodsCount += product.getCount();
            }
            // The coupon discount appears in the summary only when its amount is above zero.
            if (bean.getCouponsAmount()>0){
                goodsCountView.setText("共"+goodsCount+"件商品"+" 优惠券折扣-"+"¥"+ PriceFormatUtils.format(bean.getCouponsAmount())+" 实付款");
            }else {
                goodsCountView.setText("共"+goodsCount+"件商品"+" 实付款");
            }
            totalPriceView.setText("¥" + PriceFormatUtils.format(bean.getOrderPrice()));
            orderNoCopyView.setText(bean.getOrderNo());
            timeView.setText(bean.getDateSubmit());
            // The provider code is compared through toString: null clears the text, "jd" and "sf"
            // get their names, and any other code leaves the text as it was.
            if (bean.getShipProviderCd() == null) {
                sendWayView.setText("");
            } else if ("jd".equals(bean.getShipProviderCd().toString())) {
                sendWayView.setText("京东快递");
            } else if ("sf".equals(bean.getShipProviderCd().toString())) {
                sendWayView.setText("顺丰");
            }
            // Type 1 also removes the compound drawables from the invoice row; an unknown type
            // sets no text and leaves invoiceRequired false.
            switch (bean.getInvoiceType()) {
                case 1:
                    invoiceRequired = false;
                    typeView.setText("不要发票");
                    typeView.setCompoundDrawables(null, null, null, null);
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
     * Defers to the base class unchanged.
     */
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
            // The order number is copied from the loaded order, not from the arguments.
            case R.id.tv_copy:
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (orderDetails != null) {
                    cm.setText(orderDetails.getOrderNo());
                }
                ToastUtils.show("订单号复制成功");
                break;
            case R.id.tv_type:
                // The invoice row is tappable for every order, but it opens the invoice page only
                // when the loaded order has an invoice.
                if (invoiceRequired)
                    start(InvoiceDetailFragment.newInstance(orderDetails.getOrderNo()));
                break;
            case R.id.tv_orButton3: //再次购买
                // Rebuys the whole loaded order for the current member, passing false as the last
                // argument.
                MineApiManager.reBuy(this, UserManager.getUser().getMemberId(),orderDetails.getOrderNo(),false);
                break;
        }
    }


    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes the same list that was handed to the evaluate adapter, so it points
        // at the tapped product. The plain adapter used for cancelled orders gets no child
        // listener, so its rows never reach this method.
        OrderDetailsBean.OrderProductViewListBean productViewListBean = orderDetails.getOrderProductViewList().get(position);
        // The product is copied field by field with the order number, which the after-sale and
        // return pages read from it.
        OrderDetailsBean.OrderProductViewListBean productBean =
                new OrderDetailsBean.OrderProductViewListBean();
        productBean.setOrderNo(orderDetails.getOrderNo());
        productBean.setProductId(productViewListBean.getProductId());
        productBean.setProductName(productViewListBean.getProductName());
        productBean.setProductSeriesList(productViewListBean.getProductSeriesList());
        productBean.setGiftItemList(productViewListBean.getGiftItemList());
        productBean.setProductImg(productViewListBean.getProductImg());
        productBean.setPrice(productViewListBean.getPrice());
        productBean.setCount(productViewListBean.getCount());
        // Any other child view id falls through and does nothing.
        int viewId = view.getId();
        // tv_cancle in a row opens the comment page, and tv_rebuy opens the return application;
        // the ids do not match their names' actions.
        if (viewId == R.id.tv_cancle){

            MineApiManager.openComment(this, productBean, false);
        } else if (viewId == R.id.tv_rebuy) {
            MineApiManager.openReturnApply(this,productBean, false);
        }
    }

    /**
     * Tapping a row outside its buttons does nothing.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
