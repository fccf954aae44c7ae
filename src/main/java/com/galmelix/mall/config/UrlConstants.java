package com.galmelix.mall.config;

/**
 * 网址常量
 */
public class UrlConstants {
    public static String baseUrl=host("https://portal.example/");

    /**
     * Left null until assigned elsewhere; reading it before then yields null.
     */
    public static String helpUrl;
    public static String serviceUrl;
    /**采购指南*/
    public static String buyGuideUrl=host("https://www.shop.example/wechat/buyGuide");
    public static String moreInfoType1Url=host("https://www.shop.example/wechat/moreInfo?type=1");
    /**
     * Callers append the type value to this prefix, so a type of 1 gives the same address as
     * moreInfoType1Url.
     */
    public static String moreInfoUrlPrefix=host("https://www.shop.example/wechat/moreInfo?type=");
    public static String moreInfoType0Url=host("https://www.shop.example/wechat/moreInfo?type=0");
    /**商品详情*/
    public static String goodDetailUrl=host("https://www.shop.example/wechat/goodDetail");
    /**商品参数*/
    public static String goodParametersUrl=host("https://www.shop.example/wechat/goodParameters");
    /**帮助中心*/
    public static String chatLandingUrl=host("https://help.example/app/chat/chat_landing/");
    /**微信 appid, set from the server's config before the WeChat API is registered*/
    public static String wechatAppId;

    /**
     * With System property mall.server set (e.g. http://127.0.0.1:8080), its scheme and host stand
     * in for the named host; the path is kept.
     */
    private static String host(String url) {
        String server = System.getProperty("mall.server");
        return server == null || server.isEmpty() ? url
                : url.replaceFirst("^https?://[^/]+", server.replaceFirst("^(\\w+://[^/]+).*$", "$1"));
    }
}
