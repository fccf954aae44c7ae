package com.galmelix.mall.fragments.home.bean;

/**
 * Answer of the version check; the flags are "1" or "0", path is the new package's address.
 */
public class UpdateVersionBean {

    /**
     * The flags are strings; "1".equals(flag) is false for null, so an absent flag reads as off.
     */
    private String haveUpdate;
    private String force;
    private String showTip;
    private String path;

    public String getHaveUpdate() {
        return haveUpdate;
    }

    public String getForce() {
        return force;
    }

    public String getShowTip() {
        return showTip;
    }

    public String getPath() {
        return path;
    }
}
