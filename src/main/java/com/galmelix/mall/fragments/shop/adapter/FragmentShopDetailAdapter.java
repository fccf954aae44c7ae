/*
 * Binds each ShopDetailBean.ImgListBean image entry to a fragment_shop_detail_item row, loading
 * the entry's URL into item_shop_img.
 */
package com.galmelix.mall.fragments.shop.adapter;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.shop.bean.ShopDetailBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

public class FragmentShopDetailAdapter extends BaseQuickAdapter<ShopDetailBean.ImgListBean, BaseViewHolder> {

    public FragmentShopDetailAdapter() {
        super(R.layout.fragment_shop_detail_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopDetailBean.ImgListBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.item_shop_img), item.getUrl());
    }
}
