/*
 * Holds the priced order as lines of the nested ProductInfoBean, each with its id, count, price,
 * spec values and gifts, plus totals at the top. Every field has only a getter.
 */
package com.galmelix.mall.fragments.home.bean;

import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;

import java.math.BigDecimal;
import java.util.List;

/**
 * The order to be placed, as the server prices it: its products, the total, the amount to pay and
 * the count of products (key totalProductCout, spelt so by the server).
 */
public class ConfirmOrderBean {

    private List<ProductInfoBean> productInfo;
    /**
     * The amounts are BigDecimal, so they stay exact decimals; comparing them needs compareTo,
     * since equals also weighs scale and treats 2.0 and 2.00 as unequal.
     */
    private BigDecimal totalAmount;
    private BigDecimal actualAmount;
    private int totalProductCout;

    public List<ProductInfoBean> getProductInfo() {
        return productInfo;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public int getTotalProductCout() {
        return totalProductCout;
    }

    /**
     * This nested class is not the top-level ProductInfoBean in the same package; inside
     * ConfirmOrderBean the simple name refers to this one.
     */
    public static class ProductInfoBean {

        private int productId;
        private int buyCount;
        private String productImage;
        private String productName;
        private BigDecimal price;
        private List<ProductSeriesListBean> productSeriesList;
        private List<giftItemBean> productGiftList;

        public int getProductId() {
            return productId;
        }

        public int getBuyCount() {
            return buyCount;
        }

        public String getProductImage() {
            return productImage;
        }

        public String getProductName() {
            return productName;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public List<ProductSeriesListBean> getProductSeriesList() {
            return productSeriesList;
        }

        public List<giftItemBean> getProductGiftList() {
            return productGiftList;
        }
    }
}
