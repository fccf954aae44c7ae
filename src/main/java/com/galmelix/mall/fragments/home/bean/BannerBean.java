package com.galmelix.mall.fragments.home.bean;

/**
 * A home banner: its image (icon) and what a tap does by type: "4" opens the product whose id is
 * in args (JSON text {"id":n}), "3" opens url, "2" nothing.
 */
public class BannerBean {

    private String icon;
    /**
     * type is text, so compare it with "4", not the number 4.
     */
    private String type;
    /**
     * args is JSON text that still has to be parsed.
     */
    private String args;
    private String url;

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getArgs() {
        return args;
    }

    public String getUrl() {
        return url;
    }
}
