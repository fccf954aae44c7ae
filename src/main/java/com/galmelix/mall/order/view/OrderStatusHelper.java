/*
 * Maps an order status code, a numeric string such as "10" or "70", to what an order list shows
 * and which detail page it opens. buildOrderItems flattens fetched orders into typed rows and
 * stamps each product row with its order's number and status. setStatusText and setButtonsByStatus
 * then set up a row's label and buttons for that status, and openOrderPage reads the stamped
 * status to choose which detail fragment to start. formatReceiveAddress and nullToEmpty join
 * address parts for display. Every method is static and no state is kept between calls.
 */
package com.galmelix.mall.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.OrderDetailsEvaluateFragment;
import com.galmelix.mall.aftersale.OrderDetailsFragment;
import com.galmelix.mall.aftersale.OrderDetailsReceiveFragment;
import com.galmelix.mall.aftersale.OrderDetailsToSendFragment;
import com.galmelix.mall.fragments.my.bean.MultipleItem_Order;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.OrderGoodsBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

public class OrderStatusHelper {
    /**
     * Returns a flat list in which each order becomes a header row (type 1), one row per product
     * (type 2) and a payment row (type 3). For example, two orders holding 3 and 1 products give
     * (1+3+1) + (1+1+1) = 8 rows. An empty input gives an empty list.
     */
    public static List<MultipleItem_Order> buildOrderItems(List<OrderGoodsBean.ListBean> list){
        List<MultipleItem_Order> itemOrderList = new ArrayList<>();
        // A null list, or a null product list inside any order, throws NullPointerException.
        for (OrderGoodsBean.ListBean bean : list) {
            MultipleItem_Order.OrdernoBean ordernoBean = new MultipleItem_Order.OrdernoBean();
            ordernoBean.setOrderNo(bean.getOrderNo());
            ordernoBean.setStatus(bean.getStatus());
            ordernoBean.setCommentStatus(bean.getCommentStatus());
            itemOrderList.add(new MultipleItem_Order(1,ordernoBean));
            // The product beans are changed in place: each gets its order's status and number,
            // which openOrderPage later reads to pick a detail page.
            for (int i = 0; i < bean.getOrderProductViewList().size(); i++) {
                OrderDetailsBean.OrderProductViewListBean orderProductViewListBean = bean.getOrderProductViewList().get(i);
                orderProductViewListBean.setStatus(ordernoBean.getStatus());
                orderProductViewListBean.setOrderNo(ordernoBean.getOrderNo());
                itemOrderList.add(new MultipleItem_Order(2,orderProductViewListBean));
            }
            // The footer carries the order's pay price and product count plus its status and
            // number, so that row can set up its buttons and act on the order without reading the
            // header row.
            MultipleItem_Order.Real_PayBean real_payBean = new MultipleItem_Order.Real_PayBean();
            real_payBean.setPayPrice(bean.getPayPrice());
            real_payBean.setTotalProductCount(bean.getTotalProductCount());
            real_payBean.setStatus(ordernoBean.getStatus());
            real_payBean.setOrderNo(bean.getOrderNo());
            itemOrderList.add(new MultipleItem_Order(3,real_payBean));
        }
        return itemOrderList;
    }

    /**
     * Writes the status label; codes 21, 30, 40 and 50 all read as awaiting shipment. A code with
     * no case leaves the view's previous text, and a null code throws NullPointerException from
     * the string switch.
     */
    public static void setStatusText(TextView tv , String orderStatus,String commentStatus){
        switch (orderStatus) {
            case "10":
                tv.setText("待付款");
                break;
            case "20":
                tv.setText("审核通过");
                break;
            case "21":
                tv.setText("待发货");
                break;
            case "30":
                tv.setText("待发货");
                break;
            case "40":
                tv.setText("待发货");
                break;
            case "50":
                tv.setText("待发货");
                break;
            case "60":
                tv.setText("待收货");
                break;
            case "70":
                //待评价&已评价  交易成功  需要commentStatus判定
                if ("1".equals(commentStatus)) {
                    tv.setText("已完成");
                } else {
                    tv.setText("待评价");
                }
                break;
            case "80":
                tv.setText("已完成");
                break;
            case "81":
                tv.setText("订单取消");
                break;
            case "90":
                tv.setText("待评价");
                break;
            case "91":
                tv.setText("订单取消 ");
                break;
        }
    }

    /**
     * Sets the two action buttons for a status code. The button row is shown first, so a recycled
     * row hidden by 70 or 90 shows its buttons again. A null status throws NullPointerException.
     */
    public static void setButtonsByStatus(Context context,TextView tv_cancle,TextView tv_rebuy,String status,LinearLayout ll_twoButton,View view_line) {
        view_line.setVisibility(View.VISIBLE);
        ll_twoButton.setVisibility(View.VISIBLE);
        tv_rebuy.setVisibility(View.VISIBLE);
        // A status with no case keeps the reset divider, row and right button visible, while
        // tv_cancle keeps whatever visibility and text the recycled view already had.
        switch (status) {
            // Status 10 shows a light-bordered cancel button beside the pay button, whose text
            // comes from a string resource rather than a literal.
            case "10":
                //未付款 可挑选取消订单，或者重新付款
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.VISIBLE);
                tv_cancle.setText("取消订单");
                tv_cancle.setTextColor(context.getResources().getColor(R.color.nine_nine));
                tv_cancle.setBackgroundResource(R.drawable.shape_empty_rect_light);
                tv_rebuy.setText(R.string.right_topay);
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            // Statuses 20, 21, 30, 40, 80, 81 and 91 all hide the left button and offer only the
            // rebuy action on the right.
            case "20":
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            case "21":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            case "30":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));


                break;

            case "40":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            // Statuses 50 and 60 get the same pair: view logistics on the left and confirm receipt
            // on the right.
            case "50":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.VISIBLE);
                tv_cancle.setText("查看物流");
                tv_cancle.setTextColor(context.getResources().getColor(R.color.nine_nine));
                tv_cancle.setBackgroundResource(R.drawable.shape_empty_rect_light);
                tv_rebuy.setText("确认收货");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            case "60":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.VISIBLE);
                tv_cancle.setText("查看物流");
                tv_cancle.setTextColor(context.getResources().getColor(R.color.nine_nine));
                tv_cancle.setBackgroundResource(R.drawable.shape_empty_rect_light);
                tv_rebuy.setText("确认收货");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            // Statuses 70 and 90 hide the whole button row and its divider, so the row has no
            // actions.
            case "70":
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                ll_twoButton.setVisibility(View.GONE);
                break;
            case "80":
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;

            case "90":
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                ll_twoButton.setVisibility(View.GONE);
                break;
            case "81":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setVisibility(View.VISIBLE);
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
            case "91":
                view_line.setVisibility(View.VISIBLE);
                ll_twoButton.setVisibility(View.VISIBLE);
                tv_cancle.setVisibility(View.GONE);
                tv_rebuy.setText("再次购买");
                tv_rebuy.setVisibility(View.VISIBLE);
                tv_rebuy.setTextColor(context.getResources().getColor(R.color.three_three));

                break;
        }
    }

    /**
     * Starts the detail fragment for a product row's order, using the status and number stamped by
     * buildOrderItems. The context must be a SupportActivity or the cast throws
     * ClassCastException. A null status throws NullPointerException, and a status with no case
     * starts nothing.
     */
    public static void openOrderPage(OrderDetailsBean.OrderProductViewListBean orderProductViewListBean, Context context) {
        String status = orderProductViewListBean.getStatus();
        String orderNo = orderProductViewListBean.getOrderNo();
        switch (status) {
            case "10"://未支付
                ((SupportActivity) context).start( OrderDetailsFragment.newInstance(orderNo));
                break;
            // Statuses 20 through 50 share the to-send detail page, and 60 alone opens the receive
            // page.
            case "20"://审核通过
                ((SupportActivity) context).start( OrderDetailsToSendFragment.newInstance(orderNo));
                break;
            case "21":
                ((SupportActivity) context).start( OrderDetailsToSendFragment.newInstance(orderNo));
                break;
            case "30":
                ((SupportActivity) context).start( OrderDetailsToSendFragment.newInstance(orderNo));
                break;
            case "40":
                ((SupportActivity) context).start( OrderDetailsToSendFragment.newInstance(orderNo));
                break;
            case "50":
                ((SupportActivity) context).start( OrderDetailsToSendFragment.newInstance(orderNo));
                break;
            case "60":
                ((SupportActivity) context).start( OrderDetailsReceiveFragment.newInstance(orderNo));
                break;
            // Status 70 splits on commentStatus, matching setStatusText: "1" (completed) and anything
            // else, including null (to evaluate), both open the order page with "70".
            case "70"://交易成功  待评价 已评价
                if ("1".equals(orderProductViewListBean.getCommentStatus())) {
                    ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"70"));
                } else {
                    ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"70"));
                }
                break;
            // Statuses 80, 81, 90, 91 and 92 all open the evaluate page and pass their own code to
            // it. Code 92 has a case here but none in setStatusText or setButtonsByStatus.
            case "80":
                ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"80"));
                break;
            case "90"://待评价
                ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"90"));

                break;
            case "81":
                ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"81"));
                break;
            case "91":
                ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"91"));
                break;
            case "92":
                ((SupportActivity) context).start( OrderDetailsEvaluateFragment.newInstance(orderNo,"92"));
                break;

        }
    }
    /**
     * Joins province, city, location and detailed address with no separators, and null or empty
     * parts add nothing. For example, "A", "B", null and "C" give "ABC". A null bean throws
     * NullPointerException.
     */
    public static String formatReceiveAddress(OrderDetailsBean orderDetailsBean) {
        return String.format("%s%s%s%s", nullToEmpty(orderDetailsBean.getReceiveProvinceName()),
                nullToEmpty(orderDetailsBean.getReceiveCityName()),
                nullToEmpty(orderDetailsBean.getReceiveLocationName()),
                TextUtils.isEmpty(orderDetailsBean.getReceiveMiniAddr()) ? "" : orderDetailsBean.getReceiveMiniAddr());
    }
    /**
     * Returns "" for null or empty input and the same string otherwise.
     */
    public static String nullToEmpty(String s) {
        if (s == null || TextUtils.isEmpty(s)) {
            s = "";
        }
        return s;
    }
}
