/*
 * Binds coupon messages into fragment_message_item rows. Each row shows a dot for unread messages,
 * the date, the coupon's value, threshold and description, and an optional image.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.view.View;
import android.widget.ImageView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.MessageBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoadUtils;

import java.util.List;

public class FragmentMessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {

    public FragmentMessageAdapter(List<MessageBean> listBeans) {
        super(R.layout.fragment_message_item, listBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageBean item) {
        // Only an isIsReaded value of 1 counts as read and hides the dot; any other number shows
        // it.
        if (item.isIsReaded()==1) {//已读  隐藏
          helper.getView(R.id.message_round).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.message_round).setVisibility(View.VISIBLE);
        }

        helper.setText(R.id.message_date,item.getDateCreated());
        // getContent must not be null. The par value becomes text by concatenation, and a bound of
        // 50 gives 满50可用.
        helper.setText(R.id.tv_account,item.getContent().getParValue()+"");
        helper.setText(R.id.tv_name,String.format("满%s可用",item.getContent().getBound()));
        helper.setText(R.id.tv_desc,item.getContent().getDescription());

        // Without a URL, the recycled image view is cleared of the image an earlier row loaded.
        if (item.getMobileUrl() != null) {
            ImageLoadUtils.loadImage(helper.getView(R.id.iv_shopImage), item.getMobileUrl());
        } else {
            Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_shopImage));
        }

    }
}
