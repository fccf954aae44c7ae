/*
 * Binds shopping-cart rows, each with a CountClickView quantity stepper. Each stepper callback
 * records which button was pressed in the shared countStatus field. The count-change callback then
 * reads that field to decide the direction and reports the change through GoodsCountListener.
 * Stock status controls whether the stepper, the off-shelf label and an enabled checkbox appear.
 * markPosition, set by the caller, chooses the single row that draws the divider line among rows
 * with other statuses.
 */
package com.galmelix.mall.fragments.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.bean.ShoppingCartBean;
import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.widget.CountClickView;

public class FragmentShoppingCartAdapter extends BaseQuickAdapter<ShoppingCartBean, BaseViewHolder> {

    /**
     * Shared by all rows: it is written by onClickStatus and read by the next onCountChanged, so
     * that status callback must have run first for the same click.
     */
    private int countStatus;
    /**
     * Reassigned on every bind, so it refers to the stepper of the row bound most recently.
     */
    public CountClickView countView ;
    /**
     * Defaults to 0; for rows whose status is neither 1 nor 2, both -1 and 0 mean no divider is
     * drawn.
     */
    private int markPosition;
    private GoodsCountListener updateListener;

    public FragmentShoppingCartAdapter() {
        super(R.layout.fragment_shopping_cart_item);
        //添加各个控件的点击事件
        addChildClickViewIds(R.id.shipping_cart_item_checkbox, R.id.shipping_cart_item_img, R.id.shipping_cart_item_name);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShoppingCartBean item) {

        countView = helper.getView(R.id.shipping_cart_item_count);
        countView.setButtonRes(R.drawable.ico_reduce, R.drawable.ico_reduce, R.drawable.ico_plus, R.drawable.ico_plus);
        countView.setBtnSize(20, 20);
        countView.setBtnParentBg(R.color.white);
        countView.setIsFromShoppingCart(true);
        countView.setMinCount(1);
        countView.setCountViewAttr(R.color.transparent, R.color.three_three, 0, 0);
        // The stepper starts from the bean's stored count, and a count below 1 is not allowed.
        countView.setCurrCount(item.getCount());
        countView.setAfterClickListener(new CountClickView.AfterClickListener() {
            @Override
            public void onClickStatus(int status) {
                countStatus = status;
            }

            @Override
            public void onCountChanged(int value) {
                // The check uses the bean's stored count, not the new stepper value. At count 1,
                // pressing reduce (status 2) only shows a toast and never reaches the listener.
                if (item.getCount() == 1 && (countStatus == 2)) { // 1 add  2 remove
                    ToastUtils.show("不能再少啦~");
                } else {
                    if (updateListener != null) {
                        // Any status other than 2 counts as an increase.
                        Boolean isPlus = countStatus == 2 ? false : true;
                        // The position is read when the callback fires, not when the row was
                        // bound, so it follows later inserts and removals.
                        updateListener.onGoodsCountChanged(isPlus, item.getProductId(),value, helper.getAdapterPosition());
                    }
                }
            }

            @Override
            public void onAfterClick() {

            }
        });


        ImageView select = helper.getView(R.id.shipping_cart_item_checkbox);
        select.setSelected(item.isSelect());
        ImageView img = helper.getView(R.id.shipping_cart_item_img);
        ImageLoadUtils.loadImage(img, item.getProductImage());
        helper.setText(R.id.shipping_cart_item_name, item.getProductName());

        StringBuffer series = new StringBuffer();
        for (ProductSeriesListBean seriesListBean : item.getProductSeriesList()) {
            series.append(seriesListBean.getValue() + " ");
        }
        helper.setText(R.id.shipping_cart_item_parameter, series.toString());

        String goodsPriceStr = String.valueOf(item.getPrice());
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

        helper.setText(R.id.shipping_cart_item_money, "¥" + goodsPriceStr);
        //库存状态：3:商品下架
        if (item.getStockStatus() == 3) {
            countView.setVisibility(View.GONE);
            helper.getView(R.id.shipping_cart_item_not).setVisibility(View.VISIBLE);
            helper.setText(R.id.shipping_cart_item_not, "已下架");
        } else {
            countView.setVisibility(View.VISIBLE);
            helper.getView(R.id.shipping_cart_item_not).setVisibility(View.GONE);
        }

        if (item.getStockStatus() == 1 || item.getStockStatus() == 2) {
            select.setEnabled(true);
            select.setImageResource(R.drawable.register_agreement_checkbox);
            // With 5 rows and markPosition 2, only row 0 draws the line; with markPosition 5 or
            // more, none of these rows draws it.
            if (getData().size() > 0 && markPosition < getData().size()) {
                if (helper.getAdapterPosition() == 0) {
                    helper.getView(R.id.line).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.line).setVisibility(View.GONE);
                }
            } else {
                helper.getView(R.id.line).setVisibility(View.GONE);
            }
        } else {
            // The checkbox stays usable for other statuses only in edit mode; otherwise it shows
            // the unavailable icon and ignores taps.
            if (item.isEdit()) {
                select.setEnabled(true);
                select.setImageResource(R.drawable.register_agreement_checkbox);
            } else {
                select.setImageResource(R.drawable.ico_not);
                select.setEnabled(false);
            }
            // The line goes only on the row whose position equals markPosition, e.g. markPosition
            // 3 puts it on row 3.
            if (markPosition != -1 && markPosition != 0) {
                if (markPosition == helper.getAdapterPosition()) {
                    helper.getView(R.id.line).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.line).setVisibility(View.GONE);
                }
            } else {
                helper.getView(R.id.line).setVisibility(View.GONE);
            }

        }
        TextView gift = helper.getView(R.id.shipping_cart_item_presented);
        StringBuffer giftStr = new StringBuffer();
        // A null gift list and an empty one both hide the gift text and its label.
        if (item.getProductGiftList() != null && item.getProductGiftList().size() != 0) {
            gift.setVisibility(View.VISIBLE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.VISIBLE);
            for (giftItemBean bean : item.getProductGiftList()) {
                giftStr.append(bean.getProductName() + "\n");
            }
            gift.setText(giftStr.toString());
        } else {
            gift.setVisibility(View.GONE);
            helper.getView(R.id.shipping_cart_item_tv).setVisibility(View.GONE);
        }


    }

    /**
     * This takes effect on rows as they are bound next; the method itself triggers no refresh.
     */
    public  void setMarkPosition (int markPosition) {
        this.markPosition = markPosition;
    }

    public interface GoodsCountListener {
        /**
         * isPlus is false only for a reduce press, counts is the stepper's new value, and position
         * is the adapter position when the change happens.
         */
        void onGoodsCountChanged(Boolean isPlus, int productId,int counts, int position);
    }

    public void setGoodsCountListener(GoodsCountListener updateGoodsCount) {
        updateListener = updateGoodsCount;
    }


}
