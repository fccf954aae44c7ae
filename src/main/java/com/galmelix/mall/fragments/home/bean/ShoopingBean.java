package com.galmelix.mall.fragments.home.bean;

/**
 * A product tile of the home list, made from a category's product.
 */
public class ShoopingBean {

    private long productId;
    private String productImage;

    /**
     * Built on the client from a category's product; no setter changes either value afterwards.
     */
    public ShoopingBean(long productId, String productImage) {
        this.productId = productId;
        this.productImage = productImage;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }
}
