/*
 * Binds favourite-product rows: it loads the image, shows the name, builds a line of series
 * values, and shows the price with trailing decimal zeros removed. An overlay is shown when the
 * product is off the market. The series list must not be null, because it is iterated directly.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.view.View;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.my.bean.MyFavoriteBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 我的收藏
 * **/

public class FragmentFavoriteItemAdapter extends BaseQuickAdapter<MyFavoriteBean.ListBean, BaseViewHolder> {


    public FragmentFavoriteItemAdapter() {
        super(R.layout.fragment_my_favorite_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyFavoriteBean.ListBean item) {

        ImageLoadUtils.loadImage(helper.getView(R.id.iv_pic), item.getProductImage());
        helper.setText(R.id.tv_name,item.getProductName());

        List<ProductSeriesListBean> productSeriesList = item.getProductSeriesList();
        // Each value is prefixed with a space, so "Red" and "L" give " Red L", and an empty list
        // gives "".
        String attrStr = "";
        Iterator<ProductSeriesListBean> attrIterator = productSeriesList.iterator();
        while (attrIterator.hasNext()) {
            ProductSeriesListBean ele = attrIterator.next();
            attrStr += " " + ele.getValue();
        }
        helper.setText(R.id.tv_type,attrStr);
        String goodsPriceStr = String.valueOf(item.getProductPrice());
        // Zeros are only trimmed when a decimal point exists, so "100" stays "100". "12.50"
        // becomes "12.5", and "12.0" becomes "12" once the bare point is dropped.
        if (goodsPriceStr.contains(".")) {
            //截取小数点后面末尾位0
            while (goodsPriceStr.endsWith("0")) {
                goodsPriceStr = goodsPriceStr.substring(0, goodsPriceStr.length() - 1);
            }
            //最后一位是小数点就去掉小数点
            if (goodsPriceStr.endsWith(".")) {
                goodsPriceStr = goodsPriceStr.substring(0, goodsPriceStr.length() - 1);
            }
        }
        helper.setText(R.id.tv_price,"¥"+goodsPriceStr);

        // Both branches set the overlay so recycled rows don't keep the state of the previous
        // item.
        if(item.isIsMarket()){ // true 上架  false 已下架
            helper.getView(R.id.item_not).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.item_not).setVisibility(View.VISIBLE);
        }

    }
}
