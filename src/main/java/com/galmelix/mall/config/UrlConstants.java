package com.galmelix.mall.config;

/**
 * 网址常量
 */
public class UrlConstants {
    public static String baseUrl="https://portal.example/";

    /**
     * Left null until assigned elsewhere; reading it before then yields null.
     */
    public static String helpUrl;
    public static String serviceUrl;
    /**采购指南*/
    public static String buyGuideUrl="https://www.shop.example/wechat/buyGuide";
    public static String moreInfoType1Url="https://www.shop.example/wechat/moreInfo?type=1";
    /**
     * Callers append the type value to this prefix, so a type of 1 gives the same address as
     * moreInfoType1Url.
     */
    public static String moreInfoUrlPrefix="https://www.shop.example/wechat/moreInfo?type=";
    public static String moreInfoType0Url="https://www.shop.example/wechat/moreInfo?type=0";
    /**商品详情*/
    public static String goodDetailUrl="https://www.shop.example/wechat/goodDetail";
    /**商品参数*/
    public static String goodParametersUrl="https://www.shop.example/wechat/goodParameters";
    /**帮助中心*/
    public static String chatLandingUrl="https://help.example/app/chat/chat_landing/";
}
