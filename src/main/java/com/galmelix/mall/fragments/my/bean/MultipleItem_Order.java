/*
 * Flattens orders into rows for a multi-type adapter. Each order becomes one header row, then one
 * row per product line, then one summary row, and the adapter picks each row's layout from
 * getItemType. The three constructors differ only in the bean's parameter type, so the stored bean
 * is chosen at compile time. itemType, however, is whatever number the caller passes, so callers
 * must keep the two in step. The nested beans have setters because callers fill them in by hand
 * rather than receiving them whole.
 */
package com.galmelix.mall.fragments.my.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Row model of the order list: type 1 is an order's header, type 2 one of its product lines and
 * type 3 its payment summary; only the bean given to the constructor is non-null.
 */
public class MultipleItem_Order implements MultiItemEntity {
    /**
     * Set once by the constructor and never changed.
     */
    private int itemType;
    private OrdernoBean ordernoBean;
    private OrderDetailsBean.OrderProductViewListBean productViewListBean;
    private Real_PayBean payBean;

    /**
     * Callers pair this constructor with type 1. A bare null as the second argument cannot
     * compile, because it matches all three overloads; a typed null variable is needed to pick
     * one.
     */
    public MultipleItem_Order(int itemType, OrdernoBean ordernoBean) {
        this.itemType = itemType;
        this.ordernoBean = ordernoBean;
    }

    /**
     * Callers pair this constructor with type 2, one row per product line.
     */
    public MultipleItem_Order(int itemType, OrderDetailsBean.OrderProductViewListBean productViewListBean) {
        this.itemType = itemType;
        this.productViewListBean = productViewListBean;
    }

    /**
     * Callers pair this constructor with type 3, the summary row closing an order.
     */
    public MultipleItem_Order(int itemType, Real_PayBean payBean) {
        this.itemType = itemType;
        this.payBean = payBean;
    }

    /**
     * Required by MultiItemEntity; the adapter reads it to choose the layout registered for this
     * number.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public OrdernoBean getOrdernoBean() {
        return ordernoBean;
    }

    public OrderDetailsBean.OrderProductViewListBean getProductViewListBean() {
        return productViewListBean;
    }

    public Real_PayBean getPayBean() {
        return payBean;
    }

    /**
     * Header row: the order's number and status.
     */
    public static class OrdernoBean {
        private String orderNo;
        /**
         * The same status codes as OrderGoodsBean's order status.
         */
        private String status;
        /**
         * "1" means the order has been commented.
         */
        private String commentStatus;

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCommentStatus() {
            return commentStatus;
        }

        public void setCommentStatus(String commentStatus) {
            this.commentStatus = commentStatus;
        }
    }

    /**
     * Summary row: what was paid for how many products, with the order's status and number for
     * the row's buttons.
     */
    public static class Real_PayBean {
        private double payPrice;
        private int totalProductCount;
        private String status;
        /**
         * Repeated from the header row so the summary row's buttons can act on the order without
         * reading another row.
         */
        private String orderNo;

        public double getPayPrice() {
            return payPrice;
        }

        public void setPayPrice(double payPrice) {
            this.payPrice = payPrice;
        }

        public int getTotalProductCount() {
            return totalProductCount;
        }

        public void setTotalProductCount(int totalProductCount) {
            this.totalProductCount = totalProductCount;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }
    }
}
