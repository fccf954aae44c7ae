/*
 * Carries the getStockInfo payload, a location code string and an integer status, neither of which
 * this class checks or interprets.
 */
package com.galmelix.mall.fragments.home.bean;

public class StockInfoBean {

    private String locationCd;
    private int status;

    public String getLocationCd() {
        return locationCd;
    }

    public void setLocationCd(String locationCd) {
        this.locationCd = locationCd;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
