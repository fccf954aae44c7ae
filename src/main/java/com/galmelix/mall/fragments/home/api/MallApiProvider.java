/*
 * Hands out one shared MallApi built by IdeaApi against UrlConstants.baseUrl. It is created on the
 * first getApiService call and reused afterwards, and getOkHttpClient just forwards to IdeaApi.
 */
package com.galmelix.mall.fragments.home.api;

import com.galmelix.mall.config.UrlConstants;
import com.vellanor.common.net.common.IdeaApi;

import okhttp3.OkHttpClient;

public class MallApiProvider {

    private static MallApi service;

    public static MallApi getApiService() {
        if (service == null) {
            service = IdeaApi.getApiService(MallApi.class, UrlConstants.baseUrl);
        }
        return service;
    }

    public static OkHttpClient getOkHttpClient() {
        return IdeaApi.getOkHttpClient();
    }
}
