/*
 * Holds the two maps of the getProductSeries payload: seriesInfoMap keys lists of string-to-string
 * maps, and productToSeriesMap keys lists of integers. Both stay null until set, and the getters
 * return the stored maps themselves.
 */
package com.galmelix.mall.fragments.home.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductSeriesBean {
    private Map<String, List<HashMap<String,String>>> seriesInfoMap;
    private Map<String, List<Integer>> productToSeriesMap;

    public Map<String, List<HashMap<String, String>>> getSeriesInfoMap() {
        return seriesInfoMap;
    }

    public void setSeriesInfoMap(Map<String, List<HashMap<String, String>>> seriesInfoMap) {
        this.seriesInfoMap = seriesInfoMap;
    }

    public Map<String, List<Integer>> getProductToSeriesMap() {
        return productToSeriesMap;
    }

    public void setProductToSeriesMap(Map<String, List<Integer>> productToSeriesMap) {
        this.productToSeriesMap = productToSeriesMap;
    }
}
