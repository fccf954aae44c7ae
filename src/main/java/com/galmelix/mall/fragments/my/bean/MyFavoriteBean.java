/*
 * Holds one page of favourite products read-only. Each row carries its price as a double, plus a
 * flag and spec values shaped like those of cart and search items.
 */
package com.galmelix.mall.fragments.my.bean;

import java.util.List;

/**
 * One page of the member's favourite products, with the count of all of them.
 */
public class MyFavoriteBean {

    /**
     * Counts every favourite, not just this page; paging can stop once the rows loaded reach it.
     * For example, with a total of 25 and pages of 10, the third page brings 5 and ends the list.
     */
    private int total;
    private List<ListBean> list;

    public int getTotal() {
        return total;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int productId;
        private String productName;
        private String productImage;
        private double productPrice;
        private boolean isMarket;
        private List<ProductSeriesListBean> productSeriesList;

        public int getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductImage() {
            return productImage;
        }

        public double getProductPrice() {
            return productPrice;
        }

        /**
         * The getter doubles the "is" prefix, so callers use isIsMarket rather than isMarket.
         */
        public boolean isIsMarket() {
            return isMarket;
        }

        public List<ProductSeriesListBean> getProductSeriesList() {
            return productSeriesList;
        }
    }
}
