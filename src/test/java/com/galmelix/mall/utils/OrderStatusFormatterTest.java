/*
 * Pins the exact text OrderStatusFormatter returns for return-status codes paired with a return
 * type, for store-type codes and for open-status codes; a code with no text gives an empty string
 * rather than null.
 */
package com.galmelix.mall.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Texts of the after-sale list and detail (return status and type), the store list's type tag and
 * the store detail's open status.
 */
public class OrderStatusFormatterTest {

    @Test
    public void returnStatusTexts() {
        assertEquals("已申请待审核", OrderStatusFormatter.getReturnStatusText(10, "7D"));
        assertEquals("审核通过", OrderStatusFormatter.getReturnStatusText(20, "EX"));
        // At status 40 the type decides the wording: "7D" and "NG" give the return text, while
        // "EX" at 83 gives the exchange text.
        assertEquals("退货中", OrderStatusFormatter.getReturnStatusText(40, "7D"));
        assertEquals("退货中", OrderStatusFormatter.getReturnStatusText(40, "NG"));
        assertEquals("换货中", OrderStatusFormatter.getReturnStatusText(40, "EX"));
        assertEquals("退货异常待处理", OrderStatusFormatter.getReturnStatusText(45, "NG"));
        assertEquals("已收货待退款", OrderStatusFormatter.getReturnStatusText(50, "7D"));
        // Status 51 with type "EX" shares the text of 40 with "EX".
        assertEquals("换货中", OrderStatusFormatter.getReturnStatusText(51, "EX"));
        assertEquals("已寄回", OrderStatusFormatter.getReturnStatusText(80, "EX"));
        assertEquals("退货完成", OrderStatusFormatter.getReturnStatusText(90, "7D"));
        assertEquals("换货完成", OrderStatusFormatter.getReturnStatusText(91, "EX"));
        assertEquals("申请驳回", OrderStatusFormatter.getReturnStatusText(92, "NG"));
        // Statuses 93 and 94 give the same offline-handling text, checked here with different
        // types.
        assertEquals("转为线下处理", OrderStatusFormatter.getReturnStatusText(93, "7D"));
        assertEquals("转为线下处理", OrderStatusFormatter.getReturnStatusText(94, "EX"));
        // Status 30 has no text of its own, so the result is an empty string.
        assertEquals("", OrderStatusFormatter.getReturnStatusText(30, "7D"));
    }

    @Test
    public void storeTypeAndOpenStatus() {
        assertEquals("移动健康", OrderStatusFormatter.formatStoreType("hbg"));
        assertEquals("数字艺术", OrderStatusFormatter.formatStoreType("sbg"));
        assertEquals("旗舰店", OrderStatusFormatter.formatStoreType("ultimate"));
        assertEquals("", OrderStatusFormatter.formatStoreType("other"));

        // The open status is a string code, not a number: "0" means open and "1" resting.
        assertEquals("营业中", OrderStatusFormatter.formatOpenStatus("0"));
        assertEquals("休息中", OrderStatusFormatter.formatOpenStatus("1"));
    }
}
