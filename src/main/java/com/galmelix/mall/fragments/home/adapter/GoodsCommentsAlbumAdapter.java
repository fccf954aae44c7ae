/*
 * Binds one album cell by loading the image at the given URL string; the parent review adapter
 * gives it each row's list through setNewData.
 */
package com.galmelix.mall.fragments.home.adapter;

import com.galmelix.mall.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

public class GoodsCommentsAlbumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public GoodsCommentsAlbumAdapter() {
        super(R.layout.fragment_goods_comments_album_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.iv_pic_album), item);
    }

}
