package com.galmelix.mall.api.mine;

import com.galmelix.mall.fragments.my.bean.AfterSaleCountBean;
import com.galmelix.mall.fragments.my.bean.AfterSaleDetaisBean;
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

import io.reactivex.k;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.u.e;
import retrofit2.u.l;
import retrofit2.u.q;

/**
 * Retrofit endpoint set for the member area. GET methods send their arguments as query parameters;
 * POST methods take a prebuilt RequestBody, so the caller builds the JSON. Each call returns a k
 * that does nothing until subscribed; every reply is wrapped in BasicResponse.
 */
public interface MineApi {

    /*新增修改地址*/
    @l("v1/member-api/member/address/save")
    k<BasicResponse> saveAddress(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*删除地址*/
    @e("v1/member-api/member/address/delById")
    k<BasicResponse> deleteAddress(@q("memberAddrId") int memberIdId);

    /*地址列表*/
    @e("v1/member-api/member/address/get")
    k<BasicResponse<List<MyShippingAddressBean>>> getAddressList(@q("memberId") String memberId);

    /*设置默认地址*/
    @l("v1/member-api/member/address/setDefaultAddr")
    k<BasicResponse> setDefaultAddress(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*获取默认地址*/
    @e("v1/member-api/member/address/default/get")
    k<BasicResponse<MyShippingAddressBean>> getDefaultAddress(@q("memberId") String memberId);

    /*个人信息*/
    @e("v1/member-api/member/info")
    k<BasicResponse<MemberInfoBean>> getMemberInfo(@q("sys") String sys,
                                                   @q("memberId") String memberId);

    /*个人信息-更改个人信息*/
    @l("v1/member-api/member/update")
    k<BasicResponse> updateMember(@retrofit2.u.a_2 RequestBody userRequestBody);


    /*发布商品评论*/
    @l("v1/order-api/order/comment/send")
    k<BasicResponse<ResponseBean>> sendComment(@retrofit2.u.a_2 RequestBody userRequestBody);


    /*订单列表*/
    @l("v1/order-api/order/list")
    k<BasicResponse<OrderGoodsBean>> getOrderList(@retrofit2.u.a_2 RequestBody userRequestBody);


    /*订单详情*/
    @e("v1/order-api/order/detail")
    k<BasicResponse<OrderDetailsBean>> getOrderDetail(@q("orderNo") String orderNo,
                                                      @q("memberId") String memberId);

    /*再次购买*/
    @e("v1/order-api/order/reBuy")
    k<BasicResponse> reBuyOrder(@q("memberId") String memberId,
                                @q("orderNo") String orderNo);

    /*取消订单*/
    @e("v1/order-api/order/cancel")
    k<BasicResponse> cancelOrder(@q("orderNo") String orderNo,
                                 @q("memberId") String memberId,
                                 @q("cancelChannel") String cancelChannel);

    /*获取待评论订单数*/
    @e("v1/order-api/order/wait/comment/count")
    k<BasicResponse<String>> getWaitCommentCount(@q("memberId") String memberId);


    /*获取待付款订单数*/
    @e("v1/order-api/order/wait/pay/count")
    k<BasicResponse<String>> getWaitPayCount(@q("memberId") String memberId);

    /*获取待签收订单数*/
    @e("v1/order-api/order/wait/sign/count")
    k<BasicResponse<String>> getWaitSignCount(@q("memberId") String memberId);

    /*获取待出货订单数*/
    @e("v1/order-api/order/wait/send/count")
    k<BasicResponse<String>> getWaitSendCount(@q("memberId") String memberId);

    /*获取未读消息数*/
    @e("v1/goods-api/msg/sys/unReaded/count")
    k<BasicResponse<String>> getUnreadMessageCount(@q("memberId") String memberId);



    /*我的发票信息*/
    @e("v1/order-api/order/invoice/info")
    k<BasicResponse<InvoiceDetailBean>> getInvoiceInfo(@q("memberId") String memberId,
                                                       @q("orderNo") String orderNo);

    /*我的消息列表*/
    @l("v1/goods-api/msg/sys/list")
    k<BasicResponse<List<MessageBean>>> getMessageList(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*物流信息*/
    @e("v1/order-api/order/ship/info")
    k<BasicResponse<LogisticsBeanInfo>> getShipInfo(@q("memberId") String memberId,
                                                    @q("orderNo") String orderNo);

    /*我的收藏列表*/
    @l("v1/goods-api/product/favorite/list")
    k<BasicResponse<MyFavoriteBean>> getFavoriteList(@retrofit2.u.a_2 RequestBody userRequestBody);


    /*已过期优惠券列表*/
    @l("v1/goods-api/my/coupon/outOfDate/list")
    k<BasicResponse<CouponsListBean>> getExpiredCouponList(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*可用优惠券列表*/
    @l("v1/goods-api/my/coupon/inDate/list")
    k<BasicResponse<CouponsListBean>> getUsableCouponList(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*添加优惠券*/
    @l("v1/goods-api/my/coupon/add")
    k<BasicResponse> addCoupon(@retrofit2.u.a_2 RequestBody userRequestBody);


    /*确认收货*/
    @l("v1/order-api/order/confirm/receive")
    k<BasicResponse> confirmReceive(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*申请退货*/
    @l("v1/order-api/order/return/apply")
    k<BasicResponse> applyReturn(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*获取商品优惠券*/
    @l("v1/goods-api/shopping/cart/getValidCoupons")
    k<BasicResponse<List<DiscountCouponBean>>> getCartValidCoupons(@retrofit2.u.a_2 RequestBody userRequestBody);



    /*获取文件上传凭证*/
    @e("v1/file-api/file/sts")
    k<BasicResponse<ImgResponseBean>> getStsToken(@q("source") String source, @q("sys") String sys);


    /*申请售后详情*/
    @e("v1/order-api/order/product/detail")
    k<BasicResponse<AfterSaleDetaisBean>> getAfterSaleDetail(@q("orderNo") String orderNo,
                                                             @q("memberId") String memberId,
                                                             @q("productId") String productId);

    /*售后列表*/
    @l("v1/order-api/order/return/list")
    k<BasicResponse<BackOrderBean>> getReturnList(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*售后信息*/
    @e("v1/order-api/order/return/info")
    k<BasicResponse<BackOrderDetail>> getReturnInfo(@q("memberId") String memberId,
                                                    @q("orderNo") String orderNo,
                                                    @q("returnNo") String returnNo,
                                                    @q("productId") String productId);

    /*物流追踪*/
    @l("v1/order-api/order/return/add/tracking")
    k<BasicResponse> addReturnTracking(@retrofit2.u.a_2 RequestBody userRequestBody);

    /*商品售后数量*/
    @e("v1/order-api/order/product/return/count")
    k<BasicResponse<AfterSaleCountBean>> getAfterSaleCount(@q("orderNo") String orderNo,
                                                           @q("memberId") String memberId,
                                                           @q("productId") String productId);

}
