/*
 * Binds product rows on the order-confirmation screen: image, name, quantity, series values,
 * formatted price and an optional gift list. The gift label and the gift text are shown together,
 * and only when at least one gift exists.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.bean.ConfirmOrderBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;

public class FragmentFillOrderAdapter extends BaseQuickAdapter<ConfirmOrderBean.ProductInfoBean,BaseViewHolder> {

    public FragmentFillOrderAdapter() {
        super(R.layout.fragment_fill_order_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderBean.ProductInfoBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.shipping_cart_item_img), item.getProductImage());
        helper.setText(R.id.shipping_cart_item_name, item.getProductName());

        StringBuffer series = new StringBuffer();
        // Every value is followed by a space, so "Red" and "L" give "Red L " with a trailing
        // space.
        for (ProductSeriesListBean seriesListBean : item.getProductSeriesList()) {
            series.append(seriesListBean.getValue() + " ");
        }

        helper.setText(R.id.shipping_cart_item_count, "数量X" + item.getBuyCount());
        helper.setText(R.id.shipping_cart_item_parameter, series.toString());
        // The price is turned into a double before PriceFormatUtils formats it, so a null price
        // cannot be bound here.
        helper.setText(R.id.shipping_cart_item_money, "¥" + PriceFormatUtils.format(item.getPrice().doubleValue()));

        TextView gift = helper.getView(R.id.shipping_cart_item_presented);
        StringBuffer giftStr = new StringBuffer();
        // A null gift list and an empty one both hide the gift views.
        if (item.getProductGiftList() != null && item.getProductGiftList().size() != 0) {
            gift.setVisibility(View.VISIBLE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.VISIBLE);
            for (giftItemBean bean : item.getProductGiftList()) {
                // One gift name per line, each line ending in a newline.
                giftStr.append(bean.getProductName() + "\n");
            }
            gift.setText(giftStr.toString());
        } else {
            gift.setVisibility(View.GONE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.GONE);
        }
    }
}
