package com.galmelix.mall.fragments.my.bean;

import java.util.List;

/**
 * One page of the after-sale (return/exchange) list.
 */
public class BackOrderBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String returnNo;
        private String orderNo;
        private int returnStatus;
        /**
         * "7D" and "NG" are returns, "EX" an exchange.
         */
        private String returnType;
        private int returnCount;
        private double returnPrice;
        private OrderDetailsBean.OrderProductViewListBean orderProductView;

        public String getReturnNo() {
            return returnNo;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getReturnStatus() {
            return returnStatus;
        }

        public String getReturnType() {
            return returnType;
        }

        public int getReturnCount() {
            return returnCount;
        }

        public double getReturnPrice() {
            return returnPrice;
        }

        public OrderDetailsBean.OrderProductViewListBean getOrderProductView() {
            return orderProductView;
        }
    }
}
