/*
 * Binds after-sale records into fragment_back_orders_item rows and supports load-more paging. Each
 * row shows the return number, status text, the returned product, quantity and refund amount. The
 * return type decides whether the amount shows and how the count and number labels read. Taps on
 * tv_rebuy reach the child click listener.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.view.View;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.BackOrderBean;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.utils.OrderStatusFormatter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;

public class FragmentBackGoodsAdapter extends BaseQuickAdapter<BackOrderBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    public FragmentBackGoodsAdapter() {
        super(R.layout.fragment_back_orders_item);
        addChildClickViewIds(R.id.tv_rebuy);
    }

    @Override
    protected void convert(BaseViewHolder helper, BackOrderBean.ListBean item) {
        helper.setText(R.id.tv_ordernm, item.getReturnNo());
        // Both the status and the type go to OrderStatusFormatter, which returns the text shown.
        helper.setText(R.id.tv_status, OrderStatusFormatter.getReturnStatusText(item.getReturnStatus(), item.getReturnType()));

        // Without a product view, the name, specs, price and image are not set, so a reused row
        // keeps the earlier product.
        if (item.getOrderProductView() != null) {
            OrderDetailsBean.OrderProductViewListBean productViewBean = item.getOrderProductView();
            helper.setText(R.id.tv_goodname, productViewBean.getProductName());
            StringBuffer series = new StringBuffer();
            // Each spec value is followed by one space, for example "Red L ".
            for (ProductSeriesListBean bean : productViewBean.getProductSeriesList()) {
                series.append(bean.getValue() + " ");
            }
            helper.setText(R.id.tv_goods_secondName, series.toString());
            helper.setText(R.id.tv_price, "¥" + PriceFormatUtils.format(productViewBean.getPrice()));

            ImageLoadUtils.loadImage(helper.getView(R.id.goods_Image), productViewBean.getProductImg());
        }

        helper.setText(R.id.tv_number, "售后数量X" + item.getReturnCount());
        helper.setText(R.id.tv_total_price, "¥" + PriceFormatUtils.format(item.getReturnPrice()));

        // 退货显示应退款金额，换货隐藏金额
        switch (item.getReturnType()) {
            case "7D":// 七天无理由退货
            case "NG":
                helper.getView(R.id.tv_total_price).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_goos_num, String.format("共%d件商品  应退款", item.getReturnCount()));
                helper.setText(R.id.textView3, "退货服务编号");
                break;
            case "EX":// 换货
                helper.getView(R.id.tv_total_price).setVisibility(View.GONE);
                helper.setText(R.id.tv_goos_num, String.format("共%d件商品", item.getReturnCount()));
                helper.setText(R.id.textView3, "换货服务编号");
                break;
        }
    }
}
