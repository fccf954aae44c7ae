/*
 * Binds one image per URL from the list given at construction. The remove and image views are
 * registered so that taps on them reach the adapter's child click listener.
 */
package com.galmelix.mall.fragments.my.adapter;

import com.galmelix.mall.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

import java.util.List;

public class Comments_Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private List<String> imageList;

    public Comments_Adapter(List<String> imageList) {
        super(R.layout.comments_image, imageList);
        addChildClickViewIds(R.id.iv_reduce, R.id.iv_commentsImage);
        this.imageList = imageList;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The check reads the constructor list, not the item: a null or empty list gives the
        // add_comments placeholder.
        if (imageList != null && imageList.size() > 0) {
            ImageLoadUtils.loadImage(helper.getView(R.id.iv_commentsImage), item);
        } else {
            helper.setImageResource(R.id.iv_commentsImage, R.drawable.add_comments);
        }
    }
}
