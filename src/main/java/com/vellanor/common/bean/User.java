/*
 * A mutable bean for the signed-in member's ids, token and phone, which UserManager stores and
 * reads back as JSON.
 */
package com.vellanor.common.bean;

/**
 * The signed-in member, kept by UserManager.
 */
public class User {
    /**
     * Gson uses these field names as the JSON keys, so renaming a field loses its value in already
     * saved data.
     */
    private String memberId;
    private String token;
    private String uacid;
    private String phone;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUacid(String uacid) {
        this.uacid = uacid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
