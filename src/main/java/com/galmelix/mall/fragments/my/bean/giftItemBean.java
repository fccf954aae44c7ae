package com.galmelix.mall.fragments.my.bean;

import java.io.Serializable;

/**
 * A gift that comes with a product: in order lines, cart, search and confirm lists and the
 * product page's gift list. Serializable because the order lines holding it travel in a Bundle.
 */
public class giftItemBean implements Serializable {

    /**
     * These are the gift's own product id and name, not those of the product it comes with.
     */
    private int productId;
    private String productName;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }
}
