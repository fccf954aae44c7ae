package com.galmelix.mall.api.mine;

import com.galmelix.mall.fragments.my.bean.AfterSaleCountBean;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean.OrderProductViewListBean;
import com.galmelix.mall.fragments.my.bean.BackOrderBean;
import com.galmelix.mall.fragments.my.bean.BackOrderDetail;
import com.galmelix.mall.fragments.my.bean.CouponsListBean;
import com.galmelix.mall.fragments.my.bean.DiscountCouponBean;
import com.galmelix.mall.fragments.my.bean.ImgResponseBean;
import com.galmelix.mall.fragments.my.bean.InvoiceDetailBean;
import com.galmelix.mall.fragments.my.bean.LogisticsBeanInfo;
import com.galmelix.mall.fragments.my.bean.MemberInfoBean;
import com.galmelix.mall.fragments.my.bean.MessageBean;
import com.galmelix.mall.fragments.my.bean.MyFavoriteBean;
import com.galmelix.mall.fragments.my.bean.MyShippingAddressBean;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;
import com.galmelix.mall.fragments.my.bean.OrderGoodsBean;
import com.galmelix.mall.fragments.my.bean.ResponseBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoint set for the member area. GET methods send their arguments as query parameters;
 * POST methods take a prebuilt RequestBody, so the caller builds the JSON. Each call returns an
 * Observable that does nothing until subscribed; every reply is wrapped in BasicResponse.
 */
public interface MineApi {

    /*新增修改地址*/
    @POST("v1/member-api/member/address/save")
    Observable<BasicResponse> saveAddress(@Body RequestBody userRequestBody);

    /*删除地址*/
    @GET("v1/member-api/member/address/delById")
    Observable<BasicResponse> deleteAddress(@Query("memberAddrId") int memberAddrId);

    /*地址列表*/
    @GET("v1/member-api/member/address/get")
    Observable<BasicResponse<List<MyShippingAddressBean>>> getAddressList(@Query("memberId") String memberId);

    /*设置默认地址*/
    @POST("v1/member-api/member/address/setDefaultAddr")
    Observable<BasicResponse> setDefaultAddress(@Body RequestBody userRequestBody);

    /*获取默认地址*/
    @GET("v1/member-api/member/address/default/get")
    Observable<BasicResponse<MyShippingAddressBean>> getDefaultAddress(@Query("memberId") String memberId);

    /*个人信息*/
    @GET("v1/member-api/member/info")
    Observable<BasicResponse<MemberInfoBean>> getMemberInfo(@Query("sys") String sys,
                                                   @Query("memberId") String memberId);

    /*个人信息-更改个人信息*/
    @POST("v1/member-api/member/update")
    Observable<BasicResponse> updateMemberInfo(@Body RequestBody userRequestBody);


    /*发布商品评论*/
    @POST("v1/order-api/order/comment/send")
    Observable<BasicResponse<ResponseBean>> addComment(@Body RequestBody userRequestBody);


    /*订单列表*/
    @POST("v1/order-api/order/list")
    Observable<BasicResponse<OrderGoodsBean>> getOrderList(@Body RequestBody userRequestBody);


    /*订单详情*/
    @GET("v1/order-api/order/detail")
    Observable<BasicResponse<OrderDetailsBean>> getOrderDetails(@Query("orderNo") String orderNo,
                                                      @Query("memberId") String memberId);

    /*再次购买*/
    @GET("v1/order-api/order/reBuy")
    Observable<BasicResponse> reBuyOrder(@Query("memberId") String memberId,
                                @Query("orderNo") String orderNo);

    /*取消订单*/
    @GET("v1/order-api/order/cancel")
    Observable<BasicResponse> cancelOrder(@Query("orderNo") String orderNo,
                                 @Query("memberId") String memberId,
                                 @Query("cancelChannel") String cancelChannel);

    /*获取待评论订单数*/
    @GET("v1/order-api/order/wait/comment/count")
    Observable<BasicResponse<String>> getToEvaluateCount(@Query("memberId") String memberId);


    /*获取待付款订单数*/
    @GET("v1/order-api/order/wait/pay/count")
    Observable<BasicResponse<String>> getToPayCount(@Query("memberId") String memberId);

    /*获取待签收订单数*/
    @GET("v1/order-api/order/wait/sign/count")
    Observable<BasicResponse<String>> getToReceiveCount(@Query("memberId") String memberId);

    /*获取待出货订单数*/
    @GET("v1/order-api/order/wait/send/count")
    Observable<BasicResponse<String>> getToSendCount(@Query("memberId") String memberId);

    /*获取未读消息数*/
    @GET("v1/goods-api/msg/sys/unReaded/count")
    Observable<BasicResponse<String>> getMessageCount(@Query("memberId") String memberId);



    /*我的发票信息*/
    @GET("v1/order-api/order/invoice/info")
    Observable<BasicResponse<InvoiceDetailBean>> getInvoiceDetail(@Query("memberId") String memberId,
                                                       @Query("orderNo") String orderNo);

    /*我的消息列表*/
    @POST("v1/goods-api/msg/sys/list")
    Observable<BasicResponse<List<MessageBean>>> getMessages(@Body RequestBody userRequestBody);

    /*物流信息*/
    @GET("v1/order-api/order/ship/info")
    Observable<BasicResponse<LogisticsBeanInfo>> getLogisticsInfo(@Query("memberId") String memberId,
                                                    @Query("orderNo") String orderNo);

    /*我的收藏列表*/
    @POST("v1/goods-api/product/favorite/list")
    Observable<BasicResponse<MyFavoriteBean>> getFavorites(@Body RequestBody userRequestBody);


    /*已过期优惠券列表*/
    @POST("v1/goods-api/my/coupon/outOfDate/list")
    Observable<BasicResponse<CouponsListBean>> getUnusableCouponList(@Body RequestBody userRequestBody);

    /*可用优惠券列表*/
    @POST("v1/goods-api/my/coupon/inDate/list")
    Observable<BasicResponse<CouponsListBean>> getCouponList(@Body RequestBody userRequestBody);

    /*添加优惠券*/
    @POST("v1/goods-api/my/coupon/add")
    Observable<BasicResponse> addCoupon(@Body RequestBody userRequestBody);


    /*确认收货*/
    @POST("v1/order-api/order/confirm/receive")
    Observable<BasicResponse> confirmReceipt(@Body RequestBody userRequestBody);

    /*申请退货*/
    @POST("v1/order-api/order/return/apply")
    Observable<BasicResponse> applyAfterSale(@Body RequestBody userRequestBody);

    /*获取商品优惠券*/
    @POST("v1/goods-api/shopping/cart/getValidCoupons")
    Observable<BasicResponse<List<DiscountCouponBean>>> getUsableCoupons(@Body RequestBody userRequestBody);



    /*获取文件上传凭证*/
    @GET("v1/file-api/file/sts")
    Observable<BasicResponse<ImgResponseBean>> getStsToken(@Query("source") String source, @Query("sys") String sys);


    /*申请售后详情*/
    @GET("v1/order-api/order/product/detail")
    Observable<BasicResponse<OrderProductViewListBean>> getAfterSaleDetail(@Query("orderNo") String orderNo,
                                                             @Query("memberId") String memberId,
                                                             @Query("productId") String productId);

    /*售后列表*/
    @POST("v1/order-api/order/return/list")
    Observable<BasicResponse<BackOrderBean>> getReturnOrders(@Body RequestBody userRequestBody);

    /*售后信息*/
    @GET("v1/order-api/order/return/info")
    Observable<BasicResponse<BackOrderDetail>> getReturnDetail(@Query("memberId") String memberId,
                                                    @Query("orderNo") String orderNo,
                                                    @Query("returnNo") String returnNo,
                                                    @Query("productId") String productId);

    /*物流追踪*/
    @POST("v1/order-api/order/return/add/tracking")
    Observable<BasicResponse> submitReturnTracking(@Body RequestBody userRequestBody);

    /*商品售后数量*/
    @GET("v1/order-api/order/product/return/count")
    Observable<BasicResponse<AfterSaleCountBean>> getAfterSaleCount(@Query("orderNo") String orderNo,
                                                           @Query("memberId") String memberId,
                                                           @Query("productId") String productId);

}
