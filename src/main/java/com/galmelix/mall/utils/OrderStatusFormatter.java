/*
 * Turns store type, open state and return status codes into Chinese display labels, returning an
 * empty string for any code not listed.
 */
package com.galmelix.mall.utils;

public class OrderStatusFormatter {
    public static String formatStoreType(String storeType){
        String typeName = "";
        // storeType must not be null, because switching on a null String throws
        // NullPointerException; the same holds for isOpen and type below.
        switch (storeType){
            case "hbg":typeName = "移动健康";break;
            case "sbg":typeName = "数字艺术";break;
            case "ultimate":typeName = "旗舰店";break;
        }
        return typeName;
    }

    public static String formatOpenStatus(String isOpen){
    switch (isOpen){
        case "0":return "营业中";
        case "1":return "休息中";
    }
        return "";
    }

    public static String getReturnStatusText(int status,String type){
        switch (status){
            case 10:return "已申请待审核";
            case 20:return "审核通过";
            // Status 40 alone depends on type. "7D" and "NG" read as returning, "EX" reads as
            // exchanging, and any other type breaks out and yields the empty string.
            case 40:
                switch (type){
                    case "7D":
                    case "NG":return "退货中";
                    case "EX":return "换货中";
                }
                break;
            case 45:return "退货异常待处理";
            case 50:return "已收货待退款";
            case 51:return "换货中";
            case 80:return "已寄回";
            case 90:return "退货完成";
            case 91:return "换货完成";
            case 92:return "申请驳回";
            case 93:
            case 94:return "转为线下处理";
        }
        return "";
    }
}
