/*
 * Declares the mall's HTTP endpoints as a Retrofit interface. Each call returns an RxJava
 * Observable that emits the server's BasicResponse wrapper around a typed payload. GET methods put
 * their arguments into the query string, while POST methods send a RequestBody the caller has
 * already built. The instance comes from MallApiProvider, and no call here depends on another
 * having run first.
 */
package com.galmelix.mall.fragments.home.api;

import com.galmelix.mall.fragments.home.bean.BannerBean;
import com.galmelix.mall.fragments.home.bean.CommentStaticsBean;
import com.galmelix.mall.fragments.home.bean.CommentsListBean;
import com.galmelix.mall.fragments.home.bean.ConfirmOrderBean;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.fragments.my.bean.giftItemBean;
import com.galmelix.mall.fragments.home.bean.GoodsRecyBean;
import com.galmelix.mall.fragments.home.bean.OrderPayCofigBean;
import com.galmelix.mall.fragments.home.bean.ProductInfoBean;
import com.galmelix.mall.fragments.home.bean.ProductSeriesBean;
import com.galmelix.mall.fragments.home.bean.SearchGoodsBean;
import com.galmelix.mall.fragments.home.bean.ShoppingCartBean;
import com.galmelix.mall.fragments.home.bean.StockInfoBean;
import com.galmelix.mall.fragments.home.bean.SubmitOrderBean;
import com.galmelix.mall.fragments.home.bean.TopSearchBean;
import com.galmelix.mall.fragments.home.bean.UpdateVersionBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MallApi {

    /**
     * sys is sent as the sys query parameter; Retrofit leaves a query parameter out of the URL
     * when its value is null.
     */
    @GET("v1/info-api/banner/list")
    Observable<BasicResponse<List<BannerBean>>> getBanners(@Query("sys") String sys);

    @POST("v1/mall-api/dict/pageList")
    Observable<BasicResponse<TopSearchBean>> getTopSearch(@Body RequestBody body);

    @GET("v1/goods-api/category/main")
    Observable<BasicResponse<List<GoodsRecyBean>>> getGoodsList();

    /**
     * version is a primitive int, so it is always sent (for example version=3), while sys and type
     * are left out when null.
     */
    @GET("v1/version-api/api/version/check")
    Observable<BasicResponse<UpdateVersionBean>> checkVersion(@Query("sys") String sys, @Query("version") int version, @Query("type") String type);

    @GET("v1/goods-api/product/search")
    Observable<BasicResponse<List<SearchGoodsBean>>> searchGoods(@Query("productName") String keyword);

    @GET("v1/goods-api/product/base/info")
    Observable<BasicResponse<ProductInfoBean>> getProductInfo(@Query("productId") String productId);

    @GET("v1/goods-api/product/image/list")
    Observable<BasicResponse<List<String>>> getProductBanners(@Query("productId") String productId);

    @GET("v1/goods-api/product/series/info")
    Observable<BasicResponse<ProductSeriesBean>> getProductSeries(@Query("productId") String productId);

    @GET("v1/goods-api/product/comment/statistics")
    Observable<BasicResponse<CommentStaticsBean>> getCommentStatics(@Query("productId") String productId);

    @POST("v1/goods-api/product/comment/list")
    Observable<BasicResponse<CommentsListBean>> getCommentsList(@Body RequestBody body);

    /**
     * The three favorite calls take the same memberId and productId pair, and each returns a
     * Boolean payload; adding and cancelling are plain GET requests.
     */
    @GET("v1/goods-api/product/check/favorite")
    Observable<BasicResponse<Boolean>> checkCollection(@Query("memberId") String memberId, @Query("productId") String productId);

    @GET("v1/goods-api/product/add/favorite")
    Observable<BasicResponse<Boolean>> addCollection(@Query("memberId") String memberId, @Query("productId") String productId);

    @GET("v1/goods-api/product/cancel/favorite")
    Observable<BasicResponse<Boolean>> cancelCollection(@Query("memberId") String memberId, @Query("productId") String productId);

    /**
     * buyCount travels as a String, so the caller formats the number itself; for example "2"
     * becomes buyCount=2.
     */
    @GET("v1/goods-api/stock/status")
    Observable<BasicResponse<StockInfoBean>> getStockInfo(@Query("productId") String productId, @Query("addressId") String addressId, @Query("buyCount") String buyCount);

    /**
     * The third parameter is sent as buyCount.
     */
    @GET("v1/goods-api/product/gift/list")
    Observable<BasicResponse<List<giftItemBean>>> getGiftList(@Query("productId") String productId, @Query("districtCd") String districtCd,
                                                            @Query("buyCount") String buyCount);

    @GET("v1/goods-api/shopping/cart/count")
    Observable<BasicResponse<Integer>> getCartCount(@Query("memberId") String memberId);

    @GET("v1/goods-api/shopping/cart/list")
    Observable<BasicResponse<List<ShoppingCartBean>>>getShoppingCartList(@Query("memberId") String memberId);

    /**
     * Clearing the cart is a POST with a caller-built body and a Boolean payload, unlike the
     * GET-based add calls.
     */
    @POST("v1/goods-api/shopping/cart/clear")
    Observable<BasicResponse<Boolean>>deleteShoppingCart(@Body RequestBody body);

    @GET("v1/member-api/member/address/default/get")
    Observable<BasicResponse<MyShippingAddressBean>>getDefaultAddress(@Query("memberId") String memberId);

    /**
     * quantity is a String here, while updateShoppingCartCount takes an int count, so the two cart
     * calls differ in their argument types.
     */
    @GET("v1/goods-api/shopping/cart/add")
    Observable<BasicResponse<String>>addToCart(@Query("memberId") String memberId, @Query("productId") String productId,
                                       @Query("quantity") String quantity);

    /**
     * Uses the raw BasicResponse type, so the payload comes back untyped; productId is an int
     * here, unlike the String productId of the other calls.
     */
    @GET("v1/goods-api/shopping/cart/add/count")
    Observable<BasicResponse> updateShoppingCartCount(@Query("memberId") String memberId, @Query("productId") int productId,
                                                        @Query("count") int num);

    /**
     * The three order calls each take a caller-built body and return ConfirmOrderBean,
     * SubmitOrderBean and OrderPayCofigBean in turn; the interface itself does not tie one call's
     * output to the next call's input.
     */
    @POST("v1/order-api/order/confirm")
    Observable<BasicResponse<ConfirmOrderBean>> confirmCartOrder(@Body RequestBody body);

    @POST("v1/order-api/order/submit")
    Observable<BasicResponse<SubmitOrderBean>> submitCartOrder(@Body RequestBody body);

    @POST("v1/order-api/order/pay")
    Observable<BasicResponse<OrderPayCofigBean>> getOrderPayConfig(@Body RequestBody body);

    /**
     * The product variants mirror confirmCartOrder and submitCartOrder and return the same beans,
     * so screens can share parsing code.
     */
    @POST("v1/order-api/order/confirm/quick")
    Observable<BasicResponse<ConfirmOrderBean>> confirmProductOrder(@Body RequestBody body);

    @POST("v1/order-api/order/submit/quick")
    Observable<BasicResponse<SubmitOrderBean>> submitProductOrder(@Body RequestBody body);


}
