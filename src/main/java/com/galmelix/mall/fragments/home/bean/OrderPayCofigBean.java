package com.galmelix.mall.fragments.home.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat pay request for an order, fed field by field into the SDK's PayReq.
 */
public class OrderPayCofigBean {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Key "package", a Java keyword.
     */
    @SerializedName("package")
    private String packageX;
    private String noncestr;
    /**
     * Kept as a String like the other fields; nothing here converts the values.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
