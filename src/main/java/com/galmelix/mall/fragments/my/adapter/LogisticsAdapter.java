/*
 * Binds logistics tracking events into logistics_item rows. Each row shows a short date and time
 * cut from the event timestamp, the title and remark, and a state icon. A remark containing 签收
 * gets the recieved icon and three_three text colors; any other remark gets the gray circle and
 * nine_nine colors.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.LogisticsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

//物流状态适配器
public class LogisticsAdapter extends BaseQuickAdapter<LogisticsBean, BaseViewHolder> {
    private Context context;

    public LogisticsAdapter(List<LogisticsBean> listBeans, Context context) {
        super(R.layout.logistics_item, listBeans);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsBean item) {
        if (item.getOpeTime() != null && !TextUtils.isEmpty(item.getOpeTime())) {
            // The timestamp needs a space between date and time, a date part of at least 10
            // characters and a time part of at least 5, or the array index or substring throws.
            // For a date laid out as YYYY-MM-DD, characters 5 to 9 give MM-DD, and HH:mm:ss gives
            // HH:mm.
            String[] arr = item.getOpeTime().split(" ");
            helper.setText(R.id.tv_date, arr[0].substring(5, 10));
            helper.setText(R.id.tv_time, arr[1].substring(0, 5));
        } else {
            helper.setText(R.id.tv_date, "");
            helper.setText(R.id.tv_time, "");
        }
        if (item.getOpeRemark() != null && item.getOpeRemark().contains("签收")) {
            helper.setImageResource(R.id.iv_state, R.drawable.recieved);
            helper.setText(R.id.tv_opeTitle, item.getOpeTitle());
            helper.setTextColor(R.id.tv_opeTitle, context.getResources().getColor(R.color.three_three));
            helper.setText(R.id.tv_opeRemark, item.getOpeRemark());
            helper.setTextColor(R.id.tv_opeRemark, context.getResources().getColor(R.color.three_three));//  设置显示字体颜色
        } else {
            helper.setImageResource(R.id.iv_state, R.drawable.cicle_gray);
            helper.setText(R.id.tv_opeTitle, item.getOpeTitle());
            helper.setTextColor(R.id.tv_opeTitle, context.getResources().getColor(R.color.nine_nine));
            helper.setText(R.id.tv_opeRemark, item.getOpeRemark());
            helper.setTextColor(R.id.tv_opeRemark, context.getResources().getColor(R.color.nine_nine));//  设置显示字体颜色

        }
    }
}
