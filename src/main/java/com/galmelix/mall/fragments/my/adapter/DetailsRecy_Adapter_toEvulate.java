/*
 * Binds order products into item_order_goods_evu rows with the same fields as the plain order
 * list. A tv_cancle view is added whose visibility follows each product's comment status. Taps on
 * tv_cancle and tv_rebuy reach the adapter's child click listener. The context builds the gift
 * TextViews and converts dp margins to pixels.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.DensityUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.PriceFormatUtils;

import java.util.List;

// 我的 - 订单详情 - 订单商品Recy

public class DetailsRecy_Adapter_toEvulate extends BaseQuickAdapter<OrderDetailsBean.OrderProductViewListBean, BaseViewHolder> {


    private Context context;
    public DetailsRecy_Adapter_toEvulate(Context context, List<OrderDetailsBean.OrderProductViewListBean> datas, String hide_remove) {
        super(R.layout.item_order_goods_evu, datas);
        addChildClickViewIds(R.id.tv_cancle, R.id.tv_rebuy);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailsBean.OrderProductViewListBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.goods_Image), item.getProductImg());
        helper.setText(R.id.tv_goodname, item.getProductName());
        List<ProductSeriesListBean> listBeans = item.getProductSeriesList();
        String textContent = "";
        // Each spec value is followed by two spaces, so values Red and L give "Red  L  ". A null
        // spec list throws.
        for (int i = 0; i < listBeans.size(); i++) {
            textContent += listBeans.get(i).getValue() + "  ";
        }
        // Only commentStatus "1" hides tv_cancle; any other value, null included, shows it.
        // Because both branches set visibility, a reused row never keeps an earlier hidden state.
        if ("1".equals(item.getCommentStatus())) {
            helper.getView(R.id.tv_cancle).setVisibility(View.GONE);
        } else {

            helper.getView(R.id.tv_cancle).setVisibility(View.VISIBLE);
        }
        helper.setText(R.id.tv_goods_secondName, textContent);
        helper.setText(R.id.tv_price, "¥"+PriceFormatUtils.format(item.getPrice()));
        // Count text is 数量x plus the count, for example 数量x2. Price is a ¥ sign followed by
        // PriceFormatUtils output.
        helper.setText(R.id.tv_number, "数量" + "x" + item.getCount());



        //添加赠品文字，只在尚未添加时执行
        LinearLayout ll_give = helper.getView(R.id.ll_give);
        // A reused row drops the gift lines of an earlier bind first.
        ll_give.removeAllViews();
        // A null or empty gift list leaves the emptied container without lines. Otherwise one
        // TextView is added per gift.
        if (item.getGiftItemList() != null && item.getGiftItemList().size()>0 && ll_give.getChildCount()==0){
            for (giftItemBean bean : item.getGiftItemList()) {
                LinearLayout.LayoutParams layoutparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are 18dp left and right and 6dp on top, turned into pixels for this
                // context. The text below is set to 12sp.
                layoutparams.setMargins(DensityUtils.dp2px(context,18),DensityUtils.dp2px(context,6),DensityUtils.dp2px(context,18),0);
                TextView tv_desc = new TextView(context);
                tv_desc.setText("赠品:"+bean.getProductName());
                tv_desc.setTextColor(context.getResources().getColor(R.color.three_three));
                tv_desc.setTextSize(12);
                ll_give.addView(tv_desc,layoutparams);
            }
        }
    }
}
