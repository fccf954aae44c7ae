/*
 * Binds discount coupons into item_coupons rows and supports load-more paging. A single usedFlag
 * applies to every row: convert fills in the texts, then styles the left block by that flag, using
 * the views it has just stored in fields.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.DiscountCouponBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class Coupons_Recy_Adapter extends BaseQuickAdapter<DiscountCouponBean, BaseViewHolder> implements LoadMoreModule {
    /**
     * 0：可用优惠券
     * 1：已使用
     * 2：已过期
     */
    private String usedFlag = "0";

    public Coupons_Recy_Adapter() {
        super(R.layout.item_coupons);
    }

    /**
     * Changing the flag rebinds all rows, so their style follows the new value at once.
     */
    public void setUsedFlag(String usedFlag){
        this.usedFlag = usedFlag;
        notifyDataSetChanged();
    }

    /**
     * These fields hold the views of the row being bound. applyLeftStyle reads them, so it must
     * run after convert has set them.
     */
    RelativeLayout leftLayout;
    ImageView expiredIcon;

    @Override
    protected void convert(BaseViewHolder helper, DiscountCouponBean item) {
        helper.getView(R.id.coupons_select).setVisibility(View.GONE);

        leftLayout = helper.getView(R.id.rl_coupons_left);
        expiredIcon = helper.getView(R.id.iv_expired);

        helper.setText(R.id.tv_account, String.valueOf(item.getParValue()));
        // Threshold text: for example, a bound of 100 gives 满100可用.
        helper.setText(R.id.tv_name, String.format("满%s可用", item.getBound()));
        helper.setText(R.id.tv_content, item.getName());
        helper.setText(R.id.coupon_serial_No, "优惠券码：" + item.getCouponNo());
        helper.setText(R.id.tv_date_begin, item.getStartDate());
        helper.setText(R.id.tv_date_end, " - " + item.getEndDate());
        applyLeftStyle(usedFlag);
    }

    private void applyLeftStyle(String flag) {
        // A null flag throws here. Any value other than 0, 1 or 2 leaves the reused row's
        // background and icon as they were.
        switch (flag) {
            case "0":
                leftLayout.setBackgroundResource(R.drawable.bg_coupons_left);
                expiredIcon.setVisibility(View.GONE);
                break;
            case "1": //"已使用":
                leftLayout.setBackgroundResource(R.drawable.bg_coupons_left_expired);
                expiredIcon.setVisibility(View.GONE);
                break;
            case "2": //"已过期":
                leftLayout.setBackgroundResource(R.drawable.bg_coupons_left_expired);
                expiredIcon.setVisibility(View.VISIBLE);
                break;
        }
    }
}
