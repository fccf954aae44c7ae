/*
 * Holds one order's details: amounts, status, recipient address fields and the list of product
 * lines. Only the three display-name setters (province, city, location) turn null into ""; every
 * other setter stores its value as given, null included. The nested product-line type is
 * Serializable so it can travel in a Bundle, but the outer order type does not implement
 * Serializable.
 */
package com.galmelix.mall.fragments.my.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Not Serializable itself, so only its nested product lines, not the whole order, can be put in a
 * Bundle as Serializable.
 */
public class OrderDetailsBean {

    /**
     * Kept as a string status code; nothing here checks or converts its value.
     */
    private String commentStatus;
    private double couponsAmount;
    private String dateSubmit;
    private double discountAmount;
    private int invoiceType;
    private String orderNo;
    private double orderPrice;
    /**
     * Plain int progress value; this class gives no meaning to its numbers.
     */
    private int orderProccess;
    private String payMode;
    private String receiveCity;
    /**
     * Paired with receiveCity, but only this name field has a null-to-empty setter.
     */
    private String receiveCityName;
    private String receiveProvinceName;
    private String receiveLocationName;
    private String receiveLocation;
    private String receiveMiniAddr;
    private String receiveName;
    private String receivePhone;
    private String receiveProvince;
    /**
     * Typed Object, so readers must check the runtime type before using it; the same holds for
     * shipId and shipProviderCd.
     */
    private Object shipFee;
    private Object shipId;
    private Object shipProviderCd;
    private String status;
    /**
     * Null until set; the setter stores the given list reference.
     */
    private List<OrderProductViewListBean> orderProductViewList;

    public String getReceiveCityName() {
        return receiveCityName;
    }

    /**
     * Turns null into "" so an address built from province, city and location names never shows
     * "null"; a value assigned without this setter keeps whatever it holds.
     */
    public void setReceiveCityName(String receiveCityName) {
        if (receiveCityName == null) {
            this.receiveCityName = "";
        } else {
            this.receiveCityName = receiveCityName;
        }
    }

    public String getReceiveLocationName() {
        return receiveLocationName;
    }

    /**
     * Same null-to-empty rule as the city name setter.
     */
    public void setReceiveLocationName(String receiveLocationName) {
        if (receiveLocationName == null) {
            this.receiveLocationName = "";
        } else {
            this.receiveLocationName = receiveLocationName;
        }
    }



    public String getReceiveProvinceName() {
        return receiveProvinceName;
    }

    /**
     * Same null-to-empty rule as the other two name setters.
     */
    public void setReceiveProvinceName(String receiveProvinceName) {
        if (receiveProvinceName == null) {
            this.receiveProvinceName = "";
        } else {
            this.receiveProvinceName = receiveProvinceName;
        }
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(String commentStatus) {
        this.commentStatus = commentStatus;
    }

    public double getCouponsAmount() {
        return couponsAmount;
    }

    public void setCouponsAmount(double couponsAmount) {
        this.couponsAmount = couponsAmount;
    }

    public String getDateSubmit() {
        return dateSubmit;
    }

    public void setDateSubmit(String dateSubmit) {
        this.dateSubmit = dateSubmit;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(double orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getOrderProccess() {
        return orderProccess;
    }

    public void setOrderProccess(int orderProccess) {
        this.orderProccess = orderProccess;
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getReceiveCity() {
        return receiveCity;
    }

    /**
     * Stored as given, null included, unlike setReceiveCityName.
     */
    public void setReceiveCity(String receiveCity) {
        this.receiveCity = receiveCity;
    }

    public String getReceiveLocation() {
        return receiveLocation;
    }

    public void setReceiveLocation(String receiveLocation) {
        this.receiveLocation = receiveLocation;
    }

    public String getReceiveMiniAddr() {
        return receiveMiniAddr;
    }

    public void setReceiveMiniAddr(String receiveMiniAddr) {
        this.receiveMiniAddr = receiveMiniAddr;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getReceiveProvince() {
        return receiveProvince;
    }

    public void setReceiveProvince(String receiveProvince) {
        this.receiveProvince = receiveProvince;
    }

    public Object getShipFee() {
        return shipFee;
    }

    /**
     * Accepts any object; no type is checked.
     */
    public void setShipFee(Object shipFee) {
        this.shipFee = shipFee;
    }

    public Object getShipId() {
        return shipId;
    }

    public void setShipId(Object shipId) {
        this.shipId = shipId;
    }

    public Object getShipProviderCd() {
        return shipProviderCd;
    }

    public void setShipProviderCd(Object shipProviderCd) {
        this.shipProviderCd = shipProviderCd;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<OrderProductViewListBean> getOrderProductViewList() {
        return orderProductViewList;
    }

    /**
     * Stores the reference as given; later changes to that list show through this bean.
     */
    public void setOrderProductViewList(List<OrderProductViewListBean> orderProductViewList) {
        this.orderProductViewList = orderProductViewList;
    }

    /**
     * One product line of the order, with its gifts and series lists; either list may be null if
     * it was never set. Also the line of the order list, the after-sale product detail and the
     * return's product; the order list stamps status and orderNo from the parent order.
     * Serializable because screens hand it on in a Bundle.
     */
    public static class OrderProductViewListBean implements Serializable {

        private String commentStatus;
        /**
         * Quantity of this product in the line.
         */
        private int count;
        private double price;
        private int productId;
        private String productImg;
        private String productName;
        /**
         * Stored separately from count and price; nothing here computes it from them.
         */
        private double totalPrice;
        /**
         * Element type giftItemBean is named as declared; the list is null unless set.
         */
        private List<giftItemBean> giftItemList;
        private List<ProductSeriesListBean> productSeriesList;
        private String status;
        private String orderNo;

        public String getCommentStatus() {
            return commentStatus;
        }

        public void setCommentStatus(String commentStatus) {
            this.commentStatus = commentStatus;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public List<giftItemBean> getGiftItemList() {
            return giftItemList;
        }

        /**
         * Stores the given list reference, null included.
         */
        public void setGiftItemList(List<giftItemBean> giftItemList) {
            this.giftItemList = giftItemList;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getProductImg() {
            return productImg;
        }

        public void setProductImg(String productImg) {
            this.productImg = productImg;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public List<ProductSeriesListBean> getProductSeriesList() {
            return productSeriesList;
        }

        public void setProductSeriesList(List<ProductSeriesListBean> productSeriesList) {
            this.productSeriesList = productSeriesList;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }


    }


}
