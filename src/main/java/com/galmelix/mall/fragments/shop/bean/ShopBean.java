/*
 * Holds one page of stores read-only. Each row carries its id, logo, name, address, a numeric
 * distance with a text fallback, and a product type string.
 */
package com.galmelix.mall.fragments.shop.bean;

import java.util.List;

/**
 * One page of the store list.
 */
public class ShopBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        /**
         * The store's numeric id.
         */
        private int id;
        private String logoUrl;
        private String name;
        private String address;
        /**
         * Kilometres; -1 when unknown, then distanceStr is shown instead.
         */
        private double distance;
        /**
         * Text for the distance, used when distance is -1.
         */
        private String distanceStr;
        /**
         * A String sent by the server; its values are not interpreted here.
         */
        private String productType;

        public int getId() {
            return id;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Returns -1 as a value, not as an absence, so callers test for a negative number before
         * formatting kilometres.
         */
        public double getDistance() {
            return distance;
        }

        public String getDistanceStr() {
            return distanceStr;
        }

        public String getProductType() {
            return productType;
        }
    }
}
