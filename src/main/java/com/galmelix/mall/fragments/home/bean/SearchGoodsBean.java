/*
 * Holds one search hit read-only: it has no setters, so every field keeps the value it was built
 * with. Its spec and gift lists use the same element types as cart and order lines.
 */
package com.galmelix.mall.fragments.home.bean;

import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * A product found by the search, with its spec values and gifts. The price is shown as sent.
 */
public class SearchGoodsBean {

    private int productId;
    private String productImage;
    private String productName;
    /**
     * BigDecimal keeps the decimal amount exactly as parsed, with no binary rounding before it is
     * formatted.
     */
    private BigDecimal productPrice;
    private List<ProductSeriesListBean> productSeriesList;
    private List<giftItemBean> productGiftList;

    public int getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public List<ProductSeriesListBean> getProductSeriesList() {
        return productSeriesList;
    }

    public List<giftItemBean> getProductGiftList() {
        return productGiftList;
    }
}
