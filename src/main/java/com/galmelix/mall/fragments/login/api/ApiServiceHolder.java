/*
 * Hands out one lazily created AuthApi for the base URL, and exposes the OkHttpClient that IdeaApi
 * provides.
 */
package com.galmelix.mall.fragments.login.api;

import com.galmelix.mall.config.UrlConstants;
import com.vellanor.common.net.common.IdeaApi;

import okhttp3.OkHttpClient;

public class ApiServiceHolder {
    private static AuthApi service;

    public static AuthApi getService() {
        // The service is built on the first call and reused on later calls.
        if(service == null) {
            service = IdeaApi.getApiService(AuthApi.class, UrlConstants.baseUrl);
        }
        return service;
    }

    public static OkHttpClient getHttpClient() {
        return IdeaApi.getOkHttpClient();
    }
}
