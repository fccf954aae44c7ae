/*
 * Holds one cart line. Of the server's fields, only count can change after creation; select and
 * edit have setters for the screen's own state.
 */
package com.galmelix.mall.fragments.home.bean;

import com.galmelix.mall.fragments.my.bean.ProductSeriesListBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;

import java.util.List;

/**
 * A line of the cart. stockStatus: 1 in stock, 2 none in the area, 3 delisted. select and edit
 * are the client's own marks, not sent by the server.
 */
public class ShoppingCartBean {

    private int productId;
    private String productName;
    private String productImage;
    /**
     * Held as a double, unlike the search's BigDecimal price, so any total made from price and
     * count is floating-point arithmetic.
     */
    private double price;
    private int count;
    private int stockStatus;
    private boolean isMarket;
    private List<ProductSeriesListBean> productSeriesList;
    private List<giftItemBean> productGiftList;
    private boolean select;
    private boolean edit;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes this object's quantity in place. No lower bound or stock check is made here, so
     * callers keep the count valid.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getStockStatus() {
        return stockStatus;
    }

    /**
     * The getter keeps the field's own name rather than adding another "is" prefix.
     */
    public boolean isMarket() {
        return isMarket;
    }

    public List<ProductSeriesListBean> getProductSeriesList() {
        return productSeriesList;
    }

    public List<giftItemBean> getProductGiftList() {
        return productGiftList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
