/*
 * Binds search-result rows: image, name, series values, the price shown as-is after a "¥" sign,
 * and an optional gift list. The gift text and its label are shown together, and only when at
 * least one gift exists.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.bean.SearchGoodsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

public class GoodsSearchAdapter extends BaseQuickAdapter<SearchGoodsBean, BaseViewHolder> {

    public GoodsSearchAdapter() {
        super(R.layout.fragment_goods_searhc_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchGoodsBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.shipping_cart_item_img), item.getProductImage());
        helper.setText(R.id.shipping_cart_item_name, item.getProductName());

        StringBuffer series = new StringBuffer();
        // Every value is followed by a space, and the series list must not be null.
        for (ProductSeriesListBean seriesListBean : item.getProductSeriesList()) {
            series.append(seriesListBean.getValue() + " ");
        }

        helper.setText(R.id.shipping_cart_item_parameter, series.toString());
        // Unlike the cart and favourites screens, trailing decimal zeros are not trimmed here, so
        // 12.50 shows as it prints.
        helper.setText(R.id.shipping_cart_item_money, "¥" + item.getProductPrice());

        TextView gift = helper.getView(R.id.shipping_cart_item_presented);
        StringBuffer giftStr = new StringBuffer();
        // A null gift list and an empty one both hide the gift views, so recycled rows lose any
        // earlier gifts.
        if (item.getProductGiftList() != null && item.getProductGiftList().size() != 0) {
            gift.setVisibility(View.VISIBLE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.VISIBLE);
            for (giftItemBean bean : item.getProductGiftList()) {
                giftStr.append(bean.getProductName() + "\n");
            }
            gift.setText(giftStr.toString());
        } else {
            gift.setVisibility(View.GONE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.GONE);
        }
    }
}
