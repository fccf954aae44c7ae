/*
 * Holds one logistics trace entry, all as strings: an operation's name, remark, time and title,
 * plus the waybill code it belongs to. The constructor fills all five at once, and the setters can
 * replace any of them later.
 */
package com.galmelix.mall.fragments.my.bean;

public class LogisticsBean {


    /**
     * Arguments follow the order name, remark, time, title, waybill code. All five are strings, so
     * swapping two still compiles and silently stores them in the wrong fields.
     */
    public LogisticsBean(String opeName, String opeRemark, String opeTime, String opeTitle, String waybillCode) {
        this.opeName = opeName;
        this.opeRemark = opeRemark;
        this.opeTime = opeTime;
        this.opeTitle = opeTitle;
        this.waybillCode = waybillCode;
    }

    private String opeName;
    private String opeRemark;
    private String opeTime;
    private String opeTitle;
    private String waybillCode;

    public String getOpeName() {
        return opeName;
    }

    public void setOpeName(String opeName) {
        this.opeName = opeName;
    }

    public String getOpeRemark() {
        return opeRemark;
    }

    public void setOpeRemark(String opeRemark) {
        this.opeRemark = opeRemark;
    }

    /**
     * The time stays text as given, so ordering entries by it is left to callers.
     */
    public String getOpeTime() {
        return opeTime;
    }

    public void setOpeTime(String opeTime) {
        this.opeTime = opeTime;
    }

    public String getOpeTitle() {
        return opeTitle;
    }

    public void setOpeTitle(String opeTitle) {
        this.opeTitle = opeTitle;
    }

    public String getWaybillCode() {
        return waybillCode;
    }

    public void setWaybillCode(String waybillCode) {
        this.waybillCode = waybillCode;
    }
}
