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

    /**
     * One record of the list: the request's own fields, with the amount.
     */
    public static class ListBean extends BackOrderDetail {

        /**
         * A list row carries every BackOrderDetail field as well; only returnPrice is added here.
         */
        private double returnPrice;

        public double getReturnPrice() {
            return returnPrice;
        }
    }
}
