/*
 * Draws an order list in a RecyclerView as three kinds of rows, chosen by each item's type number:
 * an order header with number and status, a product row, and a payment summary with action
 * buttons. BaseMultiItemQuickAdapter picks the layout registered for each type in the constructor
 * and calls convert to bind every row. Taps on the registered buttons reach the host through the
 * library's child-click listener, and LoadMoreModule lets the same adapter take appended pages.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.MultipleItem_Order;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.galmelix.mall.order.view.OrderStatusHelper;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;
import com.vellanor.common.utils.DensityUtils;

import java.util.List;

public class Order_Recy_Adapter extends BaseMultiItemQuickAdapter<MultipleItem_Order, BaseViewHolder> implements LoadMoreModule {
    /**
     * Used to convert dp to pixels, build the gift TextViews, read colors and pass on to
     * OrderStatusHelper.
     */
    private Context context;

    public Order_Recy_Adapter(Context context, List<MultipleItem_Order> data) {
        super(data);
        this.context=context;

        // These type numbers must match the ones the data items report, because convert switches
        // on the same values; a type with no case here leaves its row unbound.
        addItemType(1, R.layout.item_orderno);
        addItemType(2, R.layout.item_order_goods);
        addItemType(3, R.layout.real_pay);
        // The adapter's child-click callback receives taps on the evaluate, rebuy and cancel
        // buttons.
        addChildClickViewIds(R.id.tv_evaluate, R.id.tv_rebuy, R.id.tv_cancle);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem_Order item) {
        switch (helper.getItemViewType()) {
            case 1:
                MultipleItem_Order.OrdernoBean ordernoBean = item.getOrdernoBean();
                helper.setText(R.id.tv_ordernm, ordernoBean.getOrderNo());
                // The header uses the order-level status and comment status, not the per-product
                // ones checked in product rows.
                OrderStatusHelper.setStatusText(helper.getView(R.id.tv_status), ordernoBean.getStatus(), ordernoBean.getCommentStatus());
                break;
            case 2:
                OrderDetailsBean.OrderProductViewListBean order = item.getProductViewListBean();
                ImageLoadUtils.loadImage(helper.getView(R.id.goods_Image), order.getProductImg());
                helper.setText(R.id.tv_goodname, order.getProductName());
                List<ProductSeriesListBean> productSeriesList = order.getProductSeriesList();
                // Joins each series value followed by two spaces. For example, values "red" and
                // "XL" give "red  XL  " with a trailing pair of spaces, and an empty list leaves
                // the text empty.
                String productSeries = "";
                for (int i = 0; i < productSeriesList.size(); i++) {
                    productSeries += productSeriesList.get(i).getValue() + "  ";
                }
                // The evaluate button shows only when the product status is "70" or "90" and the
                // comment status is not "1". Every other branch sets GONE explicitly, so a
                // recycled row never keeps a stale VISIBLE state.
                if ("70".equals(order.getStatus()) || "90".equals(order.getStatus())) {
                    if ("1".equals(order.getCommentStatus())) {
                        helper.getView(R.id.tv_evaluate).setVisibility(View.GONE);
                    } else {
                        helper.getView(R.id.tv_evaluate).setVisibility(View.VISIBLE);
                    }
                } else {
                    helper.getView(R.id.tv_evaluate).setVisibility(View.GONE);
                }
                helper.setText(R.id.tv_goods_secondName, productSeries);
                // The price goes through PriceFormatUtils and gets a yuan sign prefix.
                helper.setText(R.id.tv_price, "¥" + PriceFormatUtils.format(order.getPrice()));
                helper.setText(R.id.tv_number, "数量x" + order.getCount());
                LinearLayout ll_give = helper.getView(R.id.ll_give);
                // A recycled holder drops the gift rows of the order it showed before.
                ll_give.removeAllViews();
                // Rows whose gift list is null or empty keep the container empty after the clear
                // above.
                if (order.getGiftItemList()!=null&&order.getGiftItemList().size()>0){
                    if (ll_give.getChildCount()==0){
                        for (giftItemBean bean : order.getGiftItemList()) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Each gift line gets 18dp left and right margins and 6dp above,
                            // converted to pixels for the current display.
                            layoutParams.setMargins(DensityUtils.dp2px(context,18),DensityUtils.dp2px(context,6),DensityUtils.dp2px(context,18),0);
                            TextView tv_desc=new TextView(context);
                            tv_desc.setText("赠品:"+bean.getProductName());
                            tv_desc.setTextColor(context.getResources().getColor(R.color.three_three));
                            tv_desc.setTextSize(12);
                            ll_give.addView(tv_desc,layoutParams);
                        }
                    }
                }
                break;
            case 3:
                MultipleItem_Order.Real_PayBean real_pay = item.getPayBean();
                helper.setText(R.id.tv_total_price, "¥" + PriceFormatUtils.format(real_pay.getPayPrice()));
                // For example, a total count of 3 reads "共3件商品 实付款".
                helper.setText(R.id.tv_goos_num, "共" + real_pay.getTotalProductCount() + "件商品" + " 实付款");
                // Hands the cancel and rebuy buttons, the two-button container and the divider to
                // OrderStatusHelper together with this order's status, so their state is set there
                // rather than in this adapter.
                OrderStatusHelper.setButtonsByStatus(context,helper.getView(R.id.tv_cancle),helper.getView(R.id.tv_rebuy),real_pay.getStatus(),helper.getView(R.id.ll_twoButton),helper.getView(R.id.view_line));
                break;
        }
    }
}
