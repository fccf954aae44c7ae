package com.galmelix.mall.fragments.my.bean;

import java.io.Serializable;

/**
 * One spec value of a product line (colour, size ...), as every product list of the server sends
 * it. Serializable because the order lines holding it travel in a Bundle.
 */
public class ProductSeriesListBean implements Serializable {

    /**
     * Only the value is read; any other key of the entry is ignored when parsing.
     */
    private String value;

    public String getValue() {
        return value;
    }
}
