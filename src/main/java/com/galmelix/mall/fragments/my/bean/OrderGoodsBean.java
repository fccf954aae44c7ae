/*
 * Holds one page of orders read-only. Each order row keeps its status codes as Strings and carries
 * the list of product lines that order-list rows show beneath its header. Price, product count and
 * status arrive per order and are not derived here.
 */
package com.galmelix.mall.fragments.my.bean;

import java.util.List;

/**
 * One page of the order list. Each order's product lines are OrderDetailsBean's lines.
 */
public class OrderGoodsBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String orderNo;
        /**
         * Order status code, "10" to pay ... "92"; commentStatus "1" means commented.
         */
        private String status;
        /**
         * "1" means the order has been commented.
         */
        private String commentStatus;
        /**
         * The amount paid for the whole order, as a double.
         */
        private double payPrice;
        /**
         * Sent by the server as its own number and not counted from orderProductViewList here.
         */
        private int totalProductCount;
        /**
         * The same line type that after-sale records and the order list's product rows use.
         */
        private List<OrderDetailsBean.OrderProductViewListBean> orderProductViewList;

        public String getOrderNo() {
            return orderNo;
        }

        public String getStatus() {
            return status;
        }

        public String getCommentStatus() {
            return commentStatus;
        }

        public double getPayPrice() {
            return payPrice;
        }

        public int getTotalProductCount() {
            return totalProductCount;
        }

        public List<OrderDetailsBean.OrderProductViewListBean> getOrderProductViewList() {
            return orderProductViewList;
        }
    }
}
