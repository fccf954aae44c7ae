/*
 * Binds shop list entries to fragment_shop_item rows showing logo, name, address, distance and a
 * formatted type label. It implements LoadMoreModule so the base adapter's load-more support can
 * be used. Empty names and addresses show as "".
 */
package com.galmelix.mall.fragments.shop.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.shop.bean.ShopBean;
import com.galmelix.mall.utils.OrderStatusFormatter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

public class ShopFragmentAdapter extends BaseQuickAdapter<ShopBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    public ShopFragmentAdapter() {
        super(R.layout.fragment_shop_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopBean.ListBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.item_shop_img), item.getLogoUrl());
        helper.setText(R.id.shop_item_name, TextUtils.isEmpty(item.getName()) ? "" : item.getName());
        helper.setText(R.id.shop_item_address, TextUtils.isEmpty(item.getAddress()) ? "" : item.getAddress());
        // -1 means to show the ready-made getDistanceStr text; any other value is shown with a
        // "km" suffix, so 3 becomes "3km".
        if (item.getDistance() == -1) {

            helper.setText(R.id.shop_item_distance, item.getDistanceStr());
        } else {
            helper.setText(R.id.shop_item_distance, item.getDistance() + "km");
        }
        TextView view = helper.getView(R.id.shop_item_type);

        // An empty product type gives "" without calling the formatter.
        helper.setText(R.id.shop_item_type, TextUtils.isEmpty(item.getProductType()) ? "" : OrderStatusFormatter.formatStoreType(item.getProductType()));
        // Reads back the text just set, so the label is hidden both when the type is empty and
        // when the formatter returns "".
        if (TextUtils.isEmpty(view.getText())) {
            view.setVisibility(View.GONE);

        } else {
            view.setVisibility(View.VISIBLE);
        }
    }
}
