/*
 * Binds a mixed home list of two row types, each mapped to its own layout in the constructor.
 * convert switches on the holder's view type: content rows load the image of the wrapped product
 * bean, and title rows show the item's title. A row of any other type gets no binding here.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.content.Context;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.bean.MultipleItem;
import com.galmelix.mall.fragments.home.bean.ShoopingBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

import java.util.List;

public class Home_Recy_Adapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {

    public Home_Recy_Adapter(Context context, List<MultipleItem> data) {
        // The given list becomes the adapter's data, and each item's type selects one of the
        // layouts registered below.
        super(data);
        addItemType(MultipleItem.CONTENTTYPE, R.layout.item_home_recy);
        addItemType(MultipleItem.MORETYPE, R.layout.item_home_title);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem multipleItem) {
        switch (helper.getItemViewType()) {
            case MultipleItem.CONTENTTYPE:

                // Content items must carry a product bean, because its image is read without a
                // null check.
                ShoopingBean item = multipleItem.getSystemBean();
                ImageLoadUtils.loadImage(helper.getView(R.id.iv_show), item.getProductImage());
                break;
            case MultipleItem.MORETYPE:
                helper.setText(R.id.tv_title, multipleItem.getTitle());
                break;
        }
    }
}
