/*
 * Holds the server's view of one after-sale request and is read-only. BackOrderBean's list rows
 * extend it, so every field and getter here also exists on each list row. The product the request
 * concerns uses the same order-line type as the order list and order details.
 */
package com.galmelix.mall.fragments.my.bean;

/**
 * One after-sale request in full: its state, reason, pictures, the return address and the
 * tracking the member sent back.
 */
public class BackOrderDetail {

    private String returnNo;
    private String orderNo;
    /**
     * An int code, whereas order status elsewhere in these beans is a String.
     */
    private int returnStatus;
    /**
     * "7D" and "NG" are returns, "EX" an exchange.
     */
    private String returnType;
    private int returnCount;
    /**
     * Reason code: "11" ... "14", "90".
     */
    private String returnReason;
    private String returnComment;
    /**
     * Picture URLs joined by commas.
     */
    private String picUrl;
    /**
     * The return address fields returner, returnPhone and returnAddr form one group; the tracking
     * pair below is what the member sent back.
     */
    private String returner;
    private String returnPhone;
    private String returnAddr;
    private String trackingCompany;
    private String trackingNumber;
    /**
     * Text explaining why the request was stopped.
     */
    private String stopReason;
    /**
     * The order line being returned or exchanged, in the same shape as OrderGoodsBean's lines.
     */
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

    public String getReturnReason() {
        return returnReason;
    }

    public String getReturnComment() {
        return returnComment;
    }

    /**
     * Returns the single joined string, so callers split it on commas to get each picture URL.
     */
    public String getPicUrl() {
        return picUrl;
    }

    public String getReturner() {
        return returner;
    }

    public String getReturnPhone() {
        return returnPhone;
    }

    public String getReturnAddr() {
        return returnAddr;
    }

    public String getTrackingCompany() {
        return trackingCompany;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public String getStopReason() {
        return stopReason;
    }

    public OrderDetailsBean.OrderProductViewListBean getOrderProductView() {
        return orderProductView;
    }
}
