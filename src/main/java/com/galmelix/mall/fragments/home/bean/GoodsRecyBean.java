/*
 * Holds a home category: its name and the list of its products. Each product gives only an id and
 * an image.
 */
package com.galmelix.mall.fragments.home.bean;

import java.util.List;

/**
 * A home category with its products.
 */
public class GoodsRecyBean {

    private String categoryName;
    private List<ProductListBean> productList;

    public String getCategoryName() {
        return categoryName;
    }

    public List<ProductListBean> getProductList() {
        return productList;
    }

    public static class ProductListBean {

        /**
         * The id is a long here, while ConfirmOrderBean's product lines hold an int.
         */
        private long productId;
        private String productImage;

        public long getProductId() {
            return productId;
        }

        public String getProductImage() {
            return productImage;
        }
    }
}
