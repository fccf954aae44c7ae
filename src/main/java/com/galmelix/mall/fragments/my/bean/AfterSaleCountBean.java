/*
 * Carries four int counts, named for products bought and for items that may be refunded, exchanged
 * or returned, through plain getters and setters. Nothing checks or relates these counts to each
 * other. An unset count reads 0, and any int, negative included, is kept as given.
 */
package com.galmelix.mall.fragments.my.bean;

public class AfterSaleCountBean {
    private int buyProductCount;
    private int mayRefundCount;
    private int mayExchangeCount;
    private int mayReturnCount;

    public int getBuyProductCount() {
        return buyProductCount;
    }

    public void setBuyProductCount(int buyProductCount) {
        this.buyProductCount = buyProductCount;
    }

    public int getMayRefundCount() {
        return mayRefundCount;
    }

    public void setMayRefundCount(int mayRefundCount) {
        this.mayRefundCount = mayRefundCount;
    }

    public int getMayExchangeCount() {
        return mayExchangeCount;
    }

    public void setMayExchangeCount(int mayExchangeCount) {
        this.mayExchangeCount = mayExchangeCount;
    }

    public int getMayReturnCount() {
        return mayReturnCount;
    }

    public void setMayReturnCount(int mayReturnCount) {
        this.mayReturnCount = mayReturnCount;
    }
}
