/*
 * Creates Retrofit service proxies for a base URL that decode bodies with Gson and return RxJava 2
 * types.
 */
package com.vellanor.common.net.common;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services (Gson bodies, RxJava 2 results) over one shared OkHttpClient.
 */
public class IdeaApi {
    /**
     * This one client, with its connection pool and threads, is shared by every service this class
     * builds.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Builds a new Retrofit on every call, and Retrofit rejects a baseUrl that does not end in
     * "/".
     */
    public static <T> T getApiService(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
