package com.galmelix.mall.fragments.login.bean;

/**
 * What the app needs to ask WeChat for a login code.
 */
public class WechatConfigBean {

    private String appid;
    private String scope;
    /**
     * state goes out with the auth request, and WeChat returns it with the code.
     */
    private String state;

    public String getAppid() {
        return appid;
    }

    public String getScope() {
        return scope;
    }

    public String getState() {
        return state;
    }
}
