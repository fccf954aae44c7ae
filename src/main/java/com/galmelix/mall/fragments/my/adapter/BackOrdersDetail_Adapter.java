/*
 * Shows one row per image URL from the adapter's own data. The remove icon is hidden on every row
 * and no child clicks are registered.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.view.View;

import com.galmelix.mall.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

import java.util.List;

public class BackOrdersDetail_Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public BackOrdersDetail_Adapter() {
        super(R.layout.comments_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.getView(R.id.iv_reduce).setVisibility(View.GONE);
        List<String> imageList = getData();
        // Each row loads its URL whenever the adapter holds any data. The add_comments placeholder
        // is set only when getData() is null or empty.
        if (imageList != null && imageList.size() > 0) {
            ImageLoadUtils.loadImage(helper.getView(R.id.iv_commentsImage), item);
        } else {
            helper.setImageResource(R.id.iv_commentsImage, R.drawable.add_comments);
        }
    }
}
