package com.galmelix.mall.shop.api;

import com.galmelix.mall.config.UrlConstants;
import com.vellanor.common.net.common.IdeaApi;

import okhttp3.OkHttpClient;

/**
 * shop api factory
 */
public class ShopApiFactory {

    /**
     * Created on first use and kept for the life of the process, so every caller shares one client
     * built against baseUrl.
     */
    private static ShopApi apiService;

    public static ShopApi getShopApi() {
        // The check and the assignment are not synchronized; two threads calling at once may each
        // build an instance.
        if (apiService == null) {
            apiService = IdeaApi.getApiService(ShopApi.class, UrlConstants.baseUrl);
        }
        return apiService;
    }

    public static OkHttpClient getHttpClient() {
        return IdeaApi.getOkHttpClient();
    }
}
