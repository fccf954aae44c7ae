package com.galmelix.mall.fragments.my.bean;

import java.math.BigDecimal;

/**
 * A coupon: parValue off when the order reaches bound. select is the client's own choice mark,
 * not sent by the server.
 */
public class DiscountCouponBean {

    private String couponNo;
    /**
     * Compare BigDecimals with compareTo, not equals, since equals also weighs scale: 10 and 10.00
     * differ.
     */
    private BigDecimal parValue;
    private BigDecimal bound;
    private String name;
    /**
     * Dates are kept as the server's text; parse them before comparing.
     */
    private String startDate;
    private String endDate;
    private boolean select;

    public String getCouponNo() {
        return couponNo;
    }

    public BigDecimal getParValue() {
        return parValue;
    }

    public BigDecimal getBound() {
        return bound;
    }

    public String getName() {
        return name;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
