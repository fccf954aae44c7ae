package com.galmelix.mall.fragments.my.bean;

import java.util.List;

/**
 * One page of the member's coupons, with the count of all coupons in that state.
 */
public class CouponsListBean {

    /**
     * Compare total with the items loaded so far to know whether more pages remain.
     */
    private int total;
    private List<DiscountCouponBean> list;

    public int getTotal() {
        return total;
    }

    public List<DiscountCouponBean> getList() {
        return list;
    }
}
