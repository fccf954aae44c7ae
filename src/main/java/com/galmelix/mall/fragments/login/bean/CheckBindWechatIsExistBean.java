/*
 * Carries three response fields through plain getters and setters: an int associateId, a String
 * memberId and a boolean flag. A field that is never set keeps its Java default of 0, null or
 * false.
 */
package com.galmelix.mall.fragments.login.bean;

public class CheckBindWechatIsExistBean {

    private int associateId;
    private String memberId;
    private boolean flag;

    public int getAssociateId() {
        return associateId;
    }

    public void setAssociateId(int associateId) {
        this.associateId = associateId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
