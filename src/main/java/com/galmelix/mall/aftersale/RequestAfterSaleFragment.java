/*
 * Shows the after-sale request screen for one purchased product and lets the user choose between
 * an exchange and a refund. The product passed to newInstance supplies the order number and
 * product id. With these, loadData sends two independent requests: one for the quantities still
 * eligible for exchange or refund, one for the product's display details. Each response fills
 * shared fields that onClick later reads. countBean drives the two enable flags and the counter
 * maximum, and detailBean must be present before GoodsReplaceFragment can be opened with the
 * chosen type and count.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.AfterSaleCountBean;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.api.mine.MineApiManager;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.CountClickView;

import java.util.List;

public class RequestAfterSaleFragment extends BaseMvpFragment implements View.OnClickListener {


    private TextView orderNoText;
    private TextView goodsName;
    private TextView goodsSecondName;
    private TextView priceText;
    private TextView replaceTitle;
    private TextView refundTitle;
    private ImageView goodsImage;
    private TextView countText;
    private TextView goodsNumText;
    private TextView totalPriceText;
    private CountClickView countView;
    private TextView replaceReasonText;
    private ImageView replaceArrow;
    private ImageView refundArrow;
    private TextView refundReasonText;
    /**
     * Both flags start as true and change only when the count response arrives, so a tap made
     * before that response is judged as allowed.
     */
    private boolean canExchange = true;
    private boolean canRefund = true;
    /**
     * productBean comes from the fragment arguments and supplies the order number and product id
     * for the requests, while detailBean is the server's fuller copy that is passed on to the next
     * screen.
     */
    private OrderDetailsBean.OrderProductViewListBean productBean;
    private OrderDetailsBean.OrderProductViewListBean detailBean;
    private AfterSaleCountBean countBean;

    /**
     * The key "productBean" must match the one setupViews reads back, and the bean must be
     * Serializable to be stored in the Bundle.
     */
    public static RequestAfterSaleFragment newInstance(OrderDetailsBean.OrderProductViewListBean productBean) {
        Bundle args = new Bundle();
        args.putSerializable("productBean", productBean);
        RequestAfterSaleFragment fragment = new RequestAfterSaleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.request_aftersale;
    }

    @Override
    protected void initViews() {
        // setupViews has to run first because loadData reads productBean, which setupViews fills
        // from the arguments.
        setupViews();
        loadData();
    }

    private void setupViews() {
        productBean = (OrderDetailsBean.OrderProductViewListBean) getArguments().getSerializable("productBean");
        Toolbar toolbar = findView(R.id.toolbar);
        orderNoText = findView(R.id.tv_ordernm);
        TextView statusView = findView(R.id.tv_status);
        goodsName = findView(R.id.tv_goodname);
        goodsSecondName = findView(R.id.tv_goods_secondName);
        priceText = findView(R.id.tv_price);
        replaceTitle = findView(R.id.tv_rename);
        refundTitle = findView(R.id.tv_refunname);
        goodsImage = findView(R.id.goods_Image);
        countText = findView(R.id.tv_number);
        goodsNumText = findView(R.id.tv_goos_num);
        totalPriceText = findView(R.id.tv_total_price);
        countView = findView(R.id.item_count);
        replaceReasonText = findView(R.id.tv_repalce_reason);
        refundReasonText = findView(R.id.tv_reback_reason);
        refundArrow = findView(R.id.iv_next2);
        // The two reason rows and their two arrows all route to this fragment's onClick, which
        // splits them into an exchange pair and a refund pair by view id.
        refundReasonText.setOnClickListener(this);
        replaceArrow = findView(R.id.iv_next1);
        refundArrow.setOnClickListener(this);
        replaceArrow.setOnClickListener(this);
        replaceReasonText.setOnClickListener(this);
        orderNoText.setText(productBean.getOrderNo());


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        countView.setButtonRes(R.drawable.ico_reduce, R.drawable.ico_reduce, R.drawable.ico_plus, R.drawable.ico_plus);
        countView.setBtnSize(20, 20);
        countView.setBtnParentBg(R.color.white);
        countView.setCountViewAttr(R.color.transparent, R.color.three_three, 0, 0);
        countView.setIsFromShoppingCart(false);
        // Minimum, maximum and current count are all pinned to 1 here; updateCounts later raises
        // only the maximum, once the server quantities are known.
        countView.setMinCount(1);
        countView.setMaxCount(1);
        countView.setCurrCount(1);
    }

    private void loadData() {
        // The two requests are not chained, so either response may arrive first; updateCounts and
        // fillDetail each touch only their own views.
        if (productBean != null) {
            //请求售后商品剩余数量
            MineApiManager.getApiService().getAfterSaleCount(productBean.getOrderNo(), UserManager.getUser().getMemberId(),
                    productBean.getProductId() + "")
                    .compose(RxSchedulers.applySchedulers(this))
                    .subscribe(new DefaultObserver<BasicResponse<AfterSaleCountBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<AfterSaleCountBean> response) {
                            countBean = response.getData();
                            updateCounts();
                        }
                    });
            //请求售后商品详情
            MineApiManager.getApiService().getAfterSaleDetail(productBean.getOrderNo(), UserManager.getUser().getMemberId(),
                    productBean.getProductId() + "")
                    .compose(RxSchedulers.applySchedulers(this))
                    .subscribe(new DefaultObserver<BasicResponse<OrderDetailsBean.OrderProductViewListBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<OrderDetailsBean.OrderProductViewListBean> response) {
                            detailBean = response.getData();
                            fillDetail();
                        }
                    });
        }
    }

    /**
     * A count of zero greys out the matching row and hides its arrow, and clears canExchange or
     * canRefund.
     */
    private void updateCounts() {
        if (countBean.getMayExchangeCount() == 0) {
            canExchange = false;
            replaceReasonText.setTextColor(getResources().getColor(R.color.nine_nine));
            replaceTitle.setTextColor(getResources().getColor(R.color.nine_nine));
            replaceReasonText.setText("无可换数量，不可换货");
            replaceArrow.setVisibility(View.INVISIBLE);
        } else {
            canExchange = true;
            replaceReasonText.setTextColor(getResources().getColor(R.color.nine_nine));
            replaceTitle.setTextColor(getResources().getColor(R.color.three_three));
            replaceReasonText.setText("已收到货，需要更换已收到的商品");
            replaceArrow.setVisibility(View.VISIBLE);
        }
        // The refund flag is set directly from the count, while the exchange flag is set inside
        // its branch; both become false only when the count is exactly zero.
        canRefund = countBean.getMayRefundCount() != 0;
        if (countBean.getMayRefundCount() == 0) {
            refundReasonText.setTextColor(getResources().getColor(R.color.nine_nine));
            refundTitle.setTextColor(getResources().getColor(R.color.nine_nine));
            refundReasonText.setText("无可退数量，不可退货");
            refundArrow.setVisibility(View.INVISIBLE);
        } else {
            refundReasonText.setTextColor(getResources().getColor(R.color.nine_nine));
            refundTitle.setTextColor(getResources().getColor(R.color.three_three));
            refundReasonText.setText("已收到货，需要退还已收到的商品");
            refundArrow.setVisibility(View.VISIBLE);
        }
        // The counter maximum follows mayReturnCount, not the exchange or refund counts: 3 gives a
        // maximum of 3, while 0 or a negative value gives 1, so the maximum never drops below the
        // minimum of 1.
        countView.setMaxCount(countBean.getMayReturnCount() > 0 ? countBean.getMayReturnCount() : 1);
    }

    private void fillDetail() {
        goodsName.setText(detailBean.getProductName());
        // Each series value is followed by two spaces, so the values "Red" and "XL" produce "Red
        // XL  ", trailing spaces included.
        List<ProductSeriesListBean> listBeans = detailBean.getProductSeriesList();
        String sub = "";
        for (int i = 0; i < listBeans.size(); i++) {
            sub += listBeans.get(i).getValue() + "  ";
        }
        goodsSecondName.setText(sub);
        priceText.setText("¥" + PriceFormatUtils.format(detailBean.getPrice()));
        // No image load is attempted when the product image is null, so the view keeps whatever
        // the layout shows by default.
        if (detailBean.getProductImg() != null) {
            ImageLoadUtils.loadImage(goodsImage, detailBean.getProductImg());
        }
        // The purchased count fills both the quantity line and the total-items line, while the
        // total price comes from its own field rather than price times count.
        countText.setText("购买数量x" + detailBean.getCount());
        goodsNumText.setText("共" + detailBean.getCount() + "件商品 实付款");
        totalPriceText.setText("¥" + PriceFormatUtils.format(detailBean.getTotalPrice()));
    }

    @Override
    protected void initData() {

    }

    /**
     * The ids bound here match the two rows and their arrows. Type 0 opens an exchange and type 1
     * opens a refund. Both open only once the product's detail has arrived.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_next1:
            case R.id.tv_repalce_reason:
                // Type 0 is passed for exchange, and the counter's current value becomes the
                // requested quantity. If the flag is true but the detail has not arrived yet, the
                // tap does nothing and no toast is shown.
                if (canExchange && detailBean != null) {
                    start(GoodsReplaceFragment.newInstance(detailBean, productBean.getOrderNo(), 0, countView.getCount()));
                } else if (!canExchange) {
                    ToastUtils.show("无法申请退换货");
                }
                break;
            case R.id.iv_next2:
            case R.id.tv_reback_reason:
                // The refund branch mirrors the exchange branch but passes type 1, and it is gated
                // by canRefund.
                if (canRefund && detailBean != null) {
                    start(GoodsReplaceFragment.newInstance(detailBean, productBean.getOrderNo(), 1, countView.getCount()));
                } else if (!canRefund) {
                    ToastUtils.show("无法申请退换货");
                }
                break;
        }
    }
}
