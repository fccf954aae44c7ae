package com.galmelix.mall.fragments.login.bean;

/**
 * Result returned by AuthApi.checkMemberIsExist. Fields missing from the response keep Java
 * defaults, so uacId and memberId read 0 and checkResult reads false.
 */
public class CheckMemberIsExistBean {

    private String userName;
    private long uacId;
    private boolean checkResult;
    private long memberId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getUacId() {
        return uacId;
    }

    public void setUacId(long uacId) {
        this.uacId = uacId;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }
}
