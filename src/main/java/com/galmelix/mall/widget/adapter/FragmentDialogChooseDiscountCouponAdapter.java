/*
 * Binds each DiscountCouponBean to an item_coupons row, showing its value, threshold, name, code,
 * validity range and a selection marker.
 */
package com.galmelix.mall.widget.adapter;

import android.view.View;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.DiscountCouponBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class FragmentDialogChooseDiscountCouponAdapter extends BaseQuickAdapter<DiscountCouponBean, BaseViewHolder> {

    public FragmentDialogChooseDiscountCouponAdapter() {
        super(R.layout.item_coupons);
    }


    @Override
    protected void convert(BaseViewHolder helper, DiscountCouponBean item) {
        TextView select = helper.getView(R.id.coupons_select);
        // The marker is made visible on every bind and its selected state mirrors isSelect, so a
        // recycled row never keeps another coupon's state.
        select.setVisibility(View.VISIBLE);
        select.setSelected(item.isSelect());
        helper.setText(R.id.tv_account,String.valueOf(item.getParValue()));
        helper.setText(R.id.tv_name,"满"+item.getBound()+"可用");
        helper.setText(R.id.tv_content,item.getName());
        helper.setText(R.id.coupon_serial_No,"优惠券码："+item.getCouponNo());
        helper.setText(R.id.tv_date_begin,item.getStartDate());
        // The leading " - " joins the end date to the start date so that the two read as a range.
        helper.setText(R.id.tv_date_end," - "+item.getEndDate());

    }
}
