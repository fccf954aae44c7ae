package com.galmelix.mall.fragments.login.bean;

import java.io.Serializable;

/**
 * Result of a WeChat login. associateStatus "0": the WeChat account is linked to a member, who is
 * logged in (memberId, ut); "1": not linked yet, the WeChat profile goes on to the binding screen
 * in a Bundle, hence Serializable.
 */
public class WechatLoginBean implements Serializable {

    /**
     * Strings, not numbers: test with "0".equals(associateStatus), which is false for null.
     */
    private String associateStatus;
    private String memberId;
    private String ut;
    private String openid;
    /**
     * openid and unionid are the WeChat account's ids; nick, head and gender are its profile.
     */
    private String unionid;
    private String nick;
    private String head;
    private String gender;

    public String getAssociateStatus() {
        return associateStatus;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getUt() {
        return ut;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public String getGender() {
        return gender;
    }
}
