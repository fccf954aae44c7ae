package com.galmelix.mall.shop.api;

import com.galmelix.mall.fragments.shop.bean.ShopBean;
import com.galmelix.mall.fragments.shop.bean.ShopDetailBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for stores; each call returns a cold Observable, so no request is sent until
 * something subscribes to it.
 */
public interface ShopApi {

    /**
     * shop page list
     *
     * @param params request body
     * @return Observable
     */
    @POST("v1/mall-api/store/pageList")
    Observable<BasicResponse<ShopBean>> getShopList(@Body RequestBody params);

    /**
     * shop detail
     *
     * @param storeId int
     * @return Observable
     */
    @GET("v1/mall-api/store/detail")
    Observable<BasicResponse<ShopDetailBean>> getShopDetail(@Query("storeId") int storeId);

}
