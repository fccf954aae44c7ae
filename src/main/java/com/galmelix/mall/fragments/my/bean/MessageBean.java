/*
 * Holds one system message read-only. Its nested content carries a coupon's face value and
 * threshold, and mobileUrl is a string the screen may open.
 */
package com.galmelix.mall.fragments.my.bean;

import java.math.BigDecimal;

/**
 * A system message; its content describes a coupon. isReaded is 1 once read.
 */
public class MessageBean {

    private int isReaded;
    private String dateCreated;
    private String mobileUrl;
    private ContentBean content;

    /**
     * Returns the raw int despite the "is" prefix, so callers compare it with 1 rather than
     * testing it as a boolean.
     */
    public int isIsReaded() {
        return isReaded;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {

        /**
         * Same pair as a coupon's: parValue off once the order reaches bound.
         */
        private BigDecimal parValue;
        private BigDecimal bound;
        private String description;

        public BigDecimal getParValue() {
            return parValue;
        }

        public BigDecimal getBound() {
            return bound;
        }

        public String getDescription() {
            return description;
        }
    }
}
