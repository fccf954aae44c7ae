/*
 * Declares the member login and account endpoints as Retrofit calls, each path relative to
 * UrlConstants.baseUrl through ApiServiceHolder.getService. Every method returns an RxJava
 * Observable wrapping BasicResponse. Typed responses carry a bean such as LoginBean or
 * CheckMemberIsExistBean, and a raw BasicResponse is used where no payload type is declared.
 */
package com.galmelix.mall.fragments.login.api;

import com.galmelix.mall.fragments.login.bean.CheckMemberIsExistBean;
import com.galmelix.mall.fragments.login.bean.LoginBean;
import com.galmelix.mall.fragments.login.bean.WechatConfigBean;
import com.galmelix.mall.fragments.login.bean.WechatLoginBean;
import com.vellanor.common.net.common.BasicResponse;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * POST methods take a ready RequestBody, so the caller chooses its media type and fields. GET
 * methods pass values as query parameters, which Retrofit URL-encodes and leaves out when null.
 * With Retrofit's RxJava call adapter, no request is sent until the Observable is subscribed, and
 * each subscription sends it again.
 */
public interface AuthApi {
    ///获取公钥
    @GET("v1/member-api/rsa/public")
    Observable<BasicResponse<String>> getPublicKey();

    ///检查用户是否已经存在
    @GET("v1/member-api/member/isExist")
    Observable<BasicResponse<CheckMemberIsExistBean>> checkMemberIsExist(
            @Query("userName") String userName
    );

    ///校验手机验证码是否正确
    @POST("v1/member-api/sms/verfiyByPhone")
    Observable<BasicResponse> verifySmsCode(
            @Body RequestBody body
    );

    ///获取微信配置信息
    @GET("v1/member-api/member/wechat/getConfig")
    Observable<BasicResponse<WechatConfigBean>> getWechatConfig();

    ///微信code登录
    @GET("v1/member-api/member/wechat/login")
    Observable<BasicResponse<WechatLoginBean>> wechatLogin(
            @Query("code") String wechatCode
    );

    ///快速登录
    @POST("v1/member-api/member/quickLogin")
    Observable<BasicResponse<LoginBean>> smsLogin(
            @Body RequestBody body
    );

    ///发送短信验证码
    @POST("v1/member-api/sms/sendCode")
    Observable<BasicResponse> sendSmsCode(
            @Body RequestBody body
    );

    ///注册
    @POST("v1/member-api/member/register")
    Observable<BasicResponse> register(
            @Body RequestBody body
    );

    ///忘记密码
    @POST("v1/member-api/member/forgetPwd")
    Observable<BasicResponse> resetPassword(
            @Body RequestBody body
    );

    ///修改密码
    @POST("v1/member-api/member/changePwd")
    Observable<BasicResponse> updatePassword(
            @Body RequestBody body
    );

    ///微信关联帐号
    @POST("v1/member-api/member/wechat/associate")
    Observable<BasicResponse<LoginBean>> bindThirdAccount(
            @Body RequestBody body
    );

    ///登录
    @POST("v1/member-api/member/login")
    Observable<BasicResponse<LoginBean>> login(
            @Body RequestBody body
    );
}
