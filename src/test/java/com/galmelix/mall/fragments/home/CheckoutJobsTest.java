/*
 * Drives the cart, order filling, WeChat pay answers and the pay-success page through the launched
 * MainActivity, then checks each screen against what the test server holds. Every test signs in
 * first, and it seeds server state (cart lines, a delisted product, a second address or a deleted
 * one) before opening the screen that loads it. The helpers openCart, waitFill and couponDialog
 * wait until a screen's data has arrived before the test touches it, and orderToPay chains them
 * into a submitted one-line order. requestPay must run before payAnswer, because payAnswer builds
 * its message from the app id that the pay tap loads.
 */
package com.galmelix.mall.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.AddressEditFragment;
import com.galmelix.mall.aftersale.AddressListFragment;
import com.galmelix.mall.aftersale.OrderDetailsFragment;
import com.galmelix.mall.aftersale.OrderDetailsToSendFragment;
import com.galmelix.mall.config.UrlConstants;
import com.galmelix.mall.dialog.CouponChooseDialog;
import com.galmelix.mall.dialog.ElectronicInvoiceFragment;
import com.galmelix.mall.dialog.IncrementInvoiceFragment;
import com.galmelix.mall.dialog.InvoiceDialogFragment;
import com.galmelix.mall.dialog.NormalInvoiceFragment;
import com.galmelix.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Cart, order filling, WeChat pay and the pay-success page, from the launcher. */
public class CheckoutJobsTest extends MallTest {

    @Test
    public void cartStepperSelectAllDeleteAndHotWords() {
        signIn();
        addToCart(1101, 1);
        addToCart(1002, 1);
        addToCart(1001, 1);
        // The product is delisted after it was added, so it stays in the cart as a line marked off
        // the shelf, and select-all later skips it.
        server.delist(1101);
        MainActivity activity = launch();
        ShoppingCartFragment cart = openCart(activity, 3);
        RecyclerView list = cart.getView().findViewById(R.id.shopping_card_list);
        // Rows must be laid out and bound before shows can read their text.
        layout(list);
        assertTrue(shows(list, "已下架"));

        // The stepper checks the stock, then the server takes the new count.
        clickInItem(list, 1, R.id.ll_plus);
        // Position 1 is the 1002 line, as the count(1002) check confirms. The wait covers the
        // stock check and the update round trips before the row shows the new count.
        waitUntil("1002 x2 shown", () -> "2".equals(rowCount(list, 1)));
        assertEquals(2, count(1002));

        // Select all takes the lines in stock only: 1999 + 2 x 2599.
        click(cart, R.id.shopping_card_all);
        // Worked total: 1999 + 2 × 2599 = 1999 + 5198 = 7197.00. The checkout count 3 is pieces (1
        // + 2), not lines, and the delisted 1101 adds nothing.
        assertEquals("¥7197.00", text(cart, R.id.shopping_card_money));
        assertEquals("结算(3)", text(cart, R.id.shopping_card_count));

        // Edit mode: the delisted line can be chosen and deleted.
        click(cart, R.id.shipping_edit);
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.shopping_bottom_edit).getVisibility());
        // Position 2 is the delisted 1101 line; count(1101) falling to 0 below confirms it was the
        // one deleted.
        clickInItem(list, 2, R.id.shipping_cart_item_checkbox);
        click(cart, R.id.shopping_card_delete);
        // The row count drops from 3 to 2 only once the cart has reloaded from the server.
        waitUntil("delisted line deleted", () -> rows(list) == 2);
        assertEquals(2, cartLines().size());
        assertEquals(0, count(1101));

        // Deleting the rest leaves the empty cart with its hot words, which lead to search.
        click(cart, R.id.shopping_card_delete_all);
        click(cart, R.id.shopping_card_delete);
        // The hot words arrive after the cart is empty, so each poll lays the list out again
        // before reading its text.
        waitUntil("hot words", () -> {
            layout(list);
            return shows(list, "按摩靠垫");
        });
        assertTrue(cartLines().isEmpty());
        tap(list, "按摩靠垫");
        SearchFragment search = waitShown(activity, SearchFragment.class);
        RecyclerView results = search.getView().findViewById(R.id.recy_search);
        // The test requires only that some results arrive, not which ones.
        waitUntil("search results", () -> results.getAdapter().getItemCount() > 0);
    }

    @Test
    public void cartRefusesQuantityAboveStockAndEmptyCheckout() {
        signIn();
        addToCart(1002, 2); // all the stock in the default district
        MainActivity activity = launch();
        ShoppingCartFragment cart = openCart(activity, 1);
        RecyclerView list = cart.getView().findViewById(R.id.shopping_card_list);

        // The cart already holds all the stock, so the plus is refused with a toast, and both the
        // row and the server count stay at 2.
        clickInItem(list, 0, R.id.ll_plus);
        waitUntil("stock refusal", () -> "不能再加啦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", rowCount(list, 0));
        assertEquals(2, count(1002));

        // Nothing is selected, so checkout shows a toast and opens no order page. idle lets any
        // pending transaction run before the cart is checked as still shown.
        click(cart, R.id.shopping_card_count);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(cart.isHidden());
    }

    @Test
    public void cartOrderWithCouponElectronicInvoiceAndRemark() {
        signIn();
        addToCart(1101, 1);
        addToCart(1001, 1);
        MainActivity activity = launch();
        ShoppingCartFragment cart = openCart(activity, 2);
        RecyclerView list = cart.getView().findViewById(R.id.shopping_card_list);
        // Only the row at position 0, the 1001 line at 1999.00, is selected; the 1101 line stays
        // in the cart after the order.
        clickInItem(list, 0, R.id.shipping_cart_item_checkbox);
        click(cart, R.id.shopping_card_count);

        OrderFillFragment fill = waitFill(activity);
        // The fill page takes the seed member's default address.
        assertEquals("张三", text(fill, R.id.address_name));
        assertTrue(text(fill, R.id.address_content).endsWith("朝阳区酒仙桥路10号"));
        assertEquals("共1件商品 小计", text(fill, R.id.order_sum_count));
        assertEquals("¥1999.00", text(fill, R.id.order_sum_price_tv));

        // The seed member's coupon NEW50: 50 off.
        CouponChooseDialog coupons = couponDialog(activity, fill);
        RecyclerView couponList = coupons.getView().findViewById(R.id.recy_list);
        clickItem(couponList, 0);
        click(coupons, R.id.ok);
        // 1999.00 − 50.00 = 1949.00 is the amount to pay.
        assertEquals("-50.00", text(fill, R.id.coupon));
        assertEquals("¥1949.00", text(fill, R.id.order_pay_tv));

        click(fill, R.id.order_invoice_tv);
        InvoiceDialogFragment invoice = waitShown(activity, InvoiceDialogFragment.class);
        click(invoice, R.id.invoice_electronic);
        ElectronicInvoiceFragment electronic = waitShown(activity, ElectronicInvoiceFragment.class);
        type(electronic, R.id.invoice_title_edit, "星河科技有限公司");
        type(electronic, R.id.invoice_phone_edit, "13912345678");
        type(electronic, R.id.invoice_email_edit, "bill@example.com");
        // The submit button belongs to the host dialog; the electronic tab holds only the fields.
        click(invoice, R.id.submit);
        assertEquals("增值税普通电子发票", text(fill, R.id.order_invoice_tv));

        type(fill, R.id.order_remark_edit, "请周末送");
        click(fill, R.id.order_submit);
        PayOrderFragment pay = waitShown(activity, PayOrderFragment.class);
        // lastOrderNo is the number the server gave the order just submitted.
        String orderNo = server.lastOrderNo();
        assertEquals(orderNo, text(pay, R.id.order_number));
        assertEquals("¥1949.00", text(pay, R.id.order_price));

        Map<String, Object> order = orderDetail(orderNo);
        // A new order is still unpaid at status "10"; the paid test sees it move to "20".
        assertEquals("10", order.get("status"));
        // orderPrice comes back as a Double, so it is formatted to two places before it is
        // compared with the screen's figure.
        assertEquals("1949.00", String.format("%.2f", (Double) order.get("orderPrice")));
        assertEquals("请周末送", order.get("comments"));
        // The invoice is read by its own call, keyed by member id and order number.
        Map<String, Object> info = data("/v1/order-api/order/invoice/info?memberId=10001&orderNo=" + orderNo);
        assertEquals("星河科技有限公司", info.get("invoiceHead"));
        // The ordered line left the cart, on the server and on the cart screen; the other stays.
        assertEquals(1, cartLines().size());
        assertEquals(1, count(1101));
        waitUntil("cart screen reloaded", () -> rows(list) == 1);
    }

    @Test
    public void buyNowWithPickedAddressRedeemedCouponAndSpecialInvoice() {
        signIn();
        // A second address is added before launch so that the address list shows two entries.
        addSecondAddress();
        MainActivity activity = launch();
        StoreFragment store = waitShown(activity, StoreFragment.class);
        RecyclerView goods = store.getView().findViewById(R.id.recy_shopping);
        // The test waits for more than two items so that position 2 exists before the tap.
        waitUntil("goods", () -> goods.getAdapter().getItemCount() > 2);
        clickItem(goods, 2); // 1002
        ProductDetailFragment2 product = waitShown(activity, ProductDetailFragment2.class);
        // Waiting for the in-stock text makes sure the stock call has finished before buy-now is
        // tapped.
        waitUntil("stock", () -> "有货".equals(text(product, R.id.tv_stock_status)));
        click(product, R.id.ll_instant_buy);

        OrderFillFragment fill = waitFill(activity);
        assertEquals("张三", text(fill, R.id.address_name));
        assertEquals("¥2599.00", text(fill, R.id.order_sum_price_tv));

        // Another address from the list.
        click(fill, R.id.address_content_ll);
        AddressListFragment addresses = waitShown(activity, AddressListFragment.class);
        RecyclerView addressList = addresses.getView().findViewById(R.id.address_list);
        waitUntil("addresses", () -> addressList.getAdapter().getItemCount() == 2);
        // Position 1 is the added address, and choosing it returns to the fill page with that
        // receiver.
        clickItem(addressList, 1);
        waitUntil("picked address", () -> "李四".equals(text(fill, R.id.address_name)));

        // A code redeemed in the dialog, then chosen: 200 off from 2000.
        CouponChooseDialog coupons = couponDialog(activity, fill);
        RecyclerView couponList = coupons.getView().findViewById(R.id.recy_list);
        type(coupons, R.id.content, "SAVE200");
        click(coupons, R.id.add);
        // Redeeming adds the code to the member's coupons, so the list grows from one to two.
        waitUntil("redeemed", () -> couponList.getAdapter().getItemCount() == 2);
        layout(couponList);
        // The test does not fix the order of the two coupons, so it finds the SAVE200 row by its
        // text.
        int save200 = shows(couponList.getChildAt(0), "SAVE200") ? 0 : 1;
        clickItem(couponList, save200);
        click(coupons, R.id.ok);
        // 2599.00 − 200.00 = 2399.00; the 2599.00 subtotal meets the 2000 threshold.
        assertEquals("¥2399.00", text(fill, R.id.order_pay_tv));

        // Special invoice; the dialog shows it again, through "none" and back.
        click(fill, R.id.order_invoice_tv);
        InvoiceDialogFragment invoice = waitShown(activity, InvoiceDialogFragment.class);
        click(invoice, R.id.invoice_increment);
        IncrementInvoiceFragment special = waitShown(activity, IncrementInvoiceFragment.class);
        type(special, R.id.invoice_unit_edit, "星河科技有限公司");
        type(special, R.id.invoice_identify_edit, "91110105MA01ABCD2X");
        type(special, R.id.invoice_registered_address_edit, "北京市朝阳区建国路1号");
        type(special, R.id.invoice_registered_phone_edit, "010-88886666");
        type(special, R.id.invoice_deposit_bank_edit, "招商银行北京分行");
        type(special, R.id.invoice_bank_account_edit, "6225880112345678");
        type(special, R.id.invoice_name_edit, "王五");
        type(special, R.id.invoice_address_edit, "北京市朝阳区建国路1号");
        click(invoice, R.id.submit);
        assertEquals("增值税专用发票", text(fill, R.id.order_invoice_tv));
        click(fill, R.id.order_invoice_tv);
        InvoiceDialogFragment again = waitShown(activity, InvoiceDialogFragment.class);
        // Reopening the dialog brings back the special tab with the title typed before.
        assertEquals("星河科技有限公司", text(waitShown(activity, IncrementInvoiceFragment.class), R.id.invoice_unit_edit));
        click(again, R.id.invoice_not);
        waitShown(activity, NormalInvoiceFragment.class);
        click(again, R.id.submit);
        assertEquals("不要发票", text(fill, R.id.order_invoice_tv));
        click(fill, R.id.order_invoice_tv);
        InvoiceDialogFragment third = waitShown(activity, InvoiceDialogFragment.class);
        // Special is chosen again and submitted with nothing typed. The order still carries the
        // bank name checked below, so the earlier fields survive the switch to none.
        click(third, R.id.invoice_increment);
        waitShown(activity, IncrementInvoiceFragment.class);
        click(third, R.id.submit);

        click(fill, R.id.order_submit);
        PayOrderFragment pay = waitShown(activity, PayOrderFragment.class);
        assertEquals("¥2399.00", text(pay, R.id.order_price));
        String orderNo = server.lastOrderNo();
        Map<String, Object> order = orderDetail(orderNo);
        // The order carries the picked address, not the default one.
        assertEquals("李四", order.get("receiveName"));
        assertEquals("310115", order.get("receiveLocation"));
        assertEquals(200.0, (Double) order.get("couponsAmount"), 0.001);
        Map<String, Object> info = data("/v1/order-api/order/invoice/info?memberId=10001&orderNo=" + orderNo);
        assertEquals("3", info.get("invoiceType"));
        assertEquals("招商银行北京分行", info.get("invoiceBankName"));
    }

    @Test
    public void orderRefusesNoAddressAndBadCouponThenTakesNewAddress() {
        signIn();
        // Deleting address 1 leaves the member with no address, so the fill page shows its
        // no-address row.
        data("/v1/member-api/member/address/delById?memberAddrId=1");
        addToCart(1001, 1);
        MainActivity activity = launch();
        ShoppingCartFragment cart = openCart(activity, 1);
        click(cart, R.id.shopping_card_all);
        click(cart, R.id.shopping_card_count);
        OrderFillFragment fill = waitFill(activity);
        waitUntil("no address row", () -> fill.getView().findViewById(R.id.address_not_content_ll).getVisibility() == View.VISIBLE);

        click(fill, R.id.order_submit);
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        // The refusal is shown at once and the server holds no order.
        assertNull(server.lastOrderNo());

        CouponChooseDialog coupons = couponDialog(activity, fill);
        RecyclerView couponList = coupons.getView().findViewById(R.id.recy_list);
        type(coupons, R.id.content, "NOSUCH1");
        click(coupons, R.id.add);
        waitUntil("bad code refused", () -> "优惠券码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the list at the seed coupon alone.
        assertEquals(1, couponList.getAdapter().getItemCount());
        // The dialog is dismissed and idled so the next tap reaches the order page.
        coupons.dismiss();
        idle();

        // A new address, written from the order page, becomes its address.
        click(fill, R.id.address_not_content_ll);
        Fragment edit = waitShown(activity, AddressEditFragment.class);
        type(edit, R.id.address_add_name, "赵六");
        type(edit, R.id.address_add_phone, "13700000006");
        type(edit, R.id.address_add_content, "望京街9号");
        click(edit, R.id.address_add_city_ll);
        pickArea();
        click(edit, R.id.address_add_btn);
        confirm();
        // Saving from the order page returns there with the new address filled in.
        waitUntil("new address shown", () -> "赵六".equals(text(fill, R.id.address_name)));
        List<Map<String, Object>> saved = addresses();
        // The new address is first in the server's list.
        assertEquals("赵六", saved.get(0).get("receiver"));
    }

    @Test
    public void paidAnswerLeadsToSuccessThenOrderAndHome() {
        signIn();
        MainActivity activity = launch();
        PayOrderFragment pay = orderToPay(activity);
        String orderNo = server.lastOrderNo();
        assertEquals(orderNo, text(pay, R.id.order_number));
        // orderToPay orders one 399.00 cushion.
        assertEquals("¥399.00", text(pay, R.id.order_price));
        requestPay(pay);

        // WeChat took the money: the server hears it, then the app.
        server.markPaid(orderNo);
        // errCode 0 is the success answer.
        payAnswer(0);
        PaySuccessFragment success = waitShown(activity, PaySuccessFragment.class);
        assertEquals("¥399.00", text(success, R.id.pay_success_money));

        click(success, R.id.pay_success_order);
        OrderDetailsToSendFragment detail = waitShown(activity, OrderDetailsToSendFragment.class);
        waitUntil("order detail", () -> orderNo.equals(text(detail, R.id.tv_ordernm)));
        // Once paid, the status has moved from "10" to "20".
        assertEquals("20", orderDetail(orderNo).get("status"));

        // Back from the order detail returns to the success page.
        activity.onBackPressed();
        idle();
        click(waitShown(activity, PaySuccessFragment.class), R.id.pay_success_home);
        waitShown(activity, StoreFragment.class);
        // Going home removes both the success page and the cart, so no fragment of either type
        // remains.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof PaySuccessFragment || f instanceof ShoppingCartFragment));
    }

    @Test
    public void failedPayAnswerLeadsToTheUnpaidOrder() {
        signIn();
        MainActivity activity = launch();
        PayOrderFragment pay = orderToPay(activity);
        String orderNo = server.lastOrderNo();
        requestPay(pay);

        // With errCode -1 the app opens the unpaid order's detail, and the status stays "10".
        payAnswer(-1);
        OrderDetailsFragment detail = waitShown(activity, OrderDetailsFragment.class);
        waitUntil("order detail", () -> shows(detail.getView(), orderNo));
        assertEquals("10", orderDetail(orderNo).get("status"));
    }

    // ---- helpers ----

    private static ShoppingCartFragment openCart(MainActivity activity, int lines) {
        click(waitShown(activity, StoreFragment.class), R.id.home_shipping_cart);
        ShoppingCartFragment cart = waitShown(activity, ShoppingCartFragment.class);
        RecyclerView list = cart.getView().findViewById(R.id.shopping_card_list);
        // (an empty cart shows one item too: its empty view)
        waitUntil("cart lines", () -> rows(list) == lines);
        return cart;
    }

    private static OrderFillFragment waitFill(MainActivity activity) {
        OrderFillFragment fill = waitShown(activity, OrderFillFragment.class);
        // The subtotal starts with "¥" only after the prices have loaded.
        waitUntil("order totals", () -> text(fill, R.id.order_sum_price_tv).startsWith("¥"));
        // settle lets that separate address call finish before the fill page is read.
        settle(); // a cart order's default address comes by a call of its own
        return fill;
    }

    /** Opens the order's coupon dialog and waits for the seed member's coupon. */
    private static CouponChooseDialog couponDialog(MainActivity activity, OrderFillFragment fill) {
        click(fill, R.id.order_discount_coupon);
        CouponChooseDialog coupons = waitShown(activity, CouponChooseDialog.class);
        RecyclerView list = coupons.getView().findViewById(R.id.recy_list);
        // Exactly one coupon means the seed coupon has loaded; tests that redeem a code then wait
        // for two.
        waitUntil("coupons", () -> list.getAdapter().getItemCount() == 1);
        return coupons;
    }

    /** A cart order of one massage cushion (399.00), submitted: the pay page. */
    private static PayOrderFragment orderToPay(MainActivity activity) {
        addToCart(1101, 1);
        ShoppingCartFragment cart = openCart(activity, 1);
        click(cart, R.id.shopping_card_all);
        click(cart, R.id.shopping_card_count);
        OrderFillFragment fill = waitFill(activity);
        // The name fills only when the default address call returns. Submitting earlier would be
        // refused for lack of an address.
        waitUntil("address", () -> text(fill, R.id.address_name).length() > 0);
        click(fill, R.id.order_submit);
        return waitShown(activity, PayOrderFragment.class);
    }

    /** Taps 立即支付: the app asks the server for the pay configuration and hands a PayReq to WeChat. */
    private static void requestPay(PayOrderFragment pay) {
        // The id is cleared first, so the wait sees the value loaded by this tap and not one left
        // from before.
        UrlConstants.wechatAppId = null;
        click(pay, R.id.order_pay_btn);
        waitUntil("pay configuration", () -> "wx5d1c0a7e9b2f4a10".equals(UrlConstants.wechatAppId));
    }

    /** WeChat's answer to the pay request, as WeChat delivers it to the app's pay entry. */
    private static void payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode and the other response fields as extras.
        resp.toBundle(bundle);
        // The content names the app id that requestPay loaded.
        String content = "weixin://sendresp?appid=" + UrlConstants.wechatAppId;
        String wechat = "com.tencent.mm";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, wechat));
        // setup takes the entry activity through create, start and resume, where it reads the
        // intent; destroy then closes it, and idle runs the app's reaction.
        Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().destroy();
        idle();
    }

    private static String rowCount(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for an unbound position, so the list is laid
        // out first.
        layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edt_count))
                .getText().toString();
    }

    private static int count(long productId) {
        // The method reads the server's cart lines and returns the first match's count, or 0 when
        // the product is absent; the deletion checks rely on that 0.
        for (Map<String, Object> l : cartLines()) {
            // Casting to Number accepts whichever numeric type the decoded map holds.
            if (((Number) l.get("productId")).longValue() == productId) {
                return ((Number) l.get("count")).intValue();
            }
        }
        return 0;
    }
}
