/*
 * Holds the payload returned by AuthApi's login, smsLogin and bindThirdAccount calls: uacId, ut
 * and memberId, all Strings, with plain getters and setters. Unset fields stay null.
 */
package com.galmelix.mall.fragments.login.bean;

public class LoginBean {

    private String uacId;
    private String ut;

    private String memberId;

    public String getUacId() {
        return uacId;
    }

    public void setUacId(String uacId) {
        this.uacId = uacId;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
