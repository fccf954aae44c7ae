package com.galmelix.mall.fragments.home.bean;

/**
 * The order just placed: its number and the amount to pay.
 */
public class SubmitOrderBean {

    private String orderNo;
    /**
     * Kept as text; parse it before any arithmetic.
     */
    private String payAmount;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayAmount() {
        return payAmount;
    }
}
