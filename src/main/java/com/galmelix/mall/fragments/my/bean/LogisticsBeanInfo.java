/*
 * Groups a shipment's id and provider code with its list of LogisticsBean trace entries. The list
 * is stored and returned as the same reference, not copied, so a change made through either side
 * shows in both.
 */
package com.galmelix.mall.fragments.my.bean;

import java.util.List;

public class LogisticsBeanInfo {


    private String shipId;
    private String shipProviderCD;
    private List<LogisticsBean> traceList;

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getShipProviderCD() {
        return shipProviderCD;
    }

    public void setShipProviderCD(String shipProviderCD) {
        this.shipProviderCD = shipProviderCD;
    }

    public List<LogisticsBean> getTraceList() {
        return traceList;
    }

    public void setTraceList(List<LogisticsBean> traceList) {
        this.traceList = traceList;
    }
}
