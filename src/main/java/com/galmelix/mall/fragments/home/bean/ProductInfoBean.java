/*
 * Holds one product's name, image, price and spec values, with getters only.
 */
package com.galmelix.mall.fragments.home.bean;

import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;

import java.util.List;

/**
 * Base facts of one product: name, main image, price and its spec values.
 */
public class ProductInfoBean {

    private String productName;
    private String productImage;
    /**
     * The price is a double here, unlike the BigDecimal price of ConfirmOrderBean's nested
     * ProductInfoBean, a different class with the same simple name.
     */
    private double productPrice;
    private List<ProductSeriesListBean> productSeriesList;

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public List<ProductSeriesListBean> getProductSeriesList() {
        return productSeriesList;
    }
}
