/*
 * Binds the products of an order detail into item_order_goods rows: image, name, spec values,
 * price and count, plus one text line per gift. The context given at construction builds the gift
 * TextViews, converts dp margins and resolves colors.
 */
package com.galmelix.mall.fragments.my.adapter;

import android.content.Context;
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
public class DetailsRecy_Adapter extends BaseQuickAdapter<OrderDetailsBean.OrderProductViewListBean, BaseViewHolder> {

    private Context context;
    public DetailsRecy_Adapter(Context context, List<OrderDetailsBean.OrderProductViewListBean> datas){
        super(R.layout.item_order_goods,datas);
        this.context=context;
    }
    @Override
    protected void convert(BaseViewHolder helper, OrderDetailsBean.OrderProductViewListBean item) {
        ImageLoadUtils.loadImage(helper.getView(R.id.goods_Image), item.getProductImg());
        helper.setText(R.id.tv_goodname, item.getProductName());
        List<ProductSeriesListBean> listBeans = item.getProductSeriesList();
        String textContent = "";
        // Each spec value is followed by two spaces, so values Red and L give "Red  L  ". The spec
        // list must not be null.
        for (int i = 0; i < listBeans.size(); i++) {
            textContent += listBeans.get(i).getValue() + "  ";
        }
        helper.setText(R.id.tv_goods_secondName, textContent);
        // Price is a ¥ sign followed by PriceFormatUtils output. Count reads as 数量x plus the
        // count, for example 数量x3.
        helper.setText(R.id.tv_price, "¥"+PriceFormatUtils.format(item.getPrice()));
        helper.setText(R.id.tv_number, "数量" + "x" + item.getCount());
        
        //添加赠品文字，只在尚未添加时执行
        LinearLayout ll_give = helper.getView(R.id.ll_give);
        // Rows are reused, so the gift lines of an earlier bind are removed first.
        ll_give.removeAllViews();
        // Only an item with a non-empty gift list adds lines. The container has just been emptied,
        // so each bind adds one line per gift.
        if (item.getGiftItemList() != null && item.getGiftItemList().size()>0 && ll_give.getChildCount()==0){
            for (giftItemBean bean : item.getGiftItemList()) {
                LinearLayout.LayoutParams layoutparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each gift line gets 18dp left and right margins, 6dp on top and none below,
                // converted to pixels for this context.
                layoutparams.setMargins(DensityUtils.dp2px(context,18),DensityUtils.dp2px(context,6),DensityUtils.dp2px(context,18),0);
                TextView tv_desc = new TextView(context);
                tv_desc.setText("赠品:"+bean.getProductName());
                tv_desc.setTextColor(context.getResources().getColor(R.color.three_three));
                // The single-argument setTextSize takes scaled pixels, so 12 follows the user's
                // font size setting.
                tv_desc.setTextSize(12);
                ll_give.addView(tv_desc,layoutparams);
            }
        }
    }
}
