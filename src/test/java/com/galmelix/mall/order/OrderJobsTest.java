/*
 * Tests the order screens reached from the me tab of MainActivity, end to end. Each test first
 * seeds orders on the server in a chosen state through placeOrder, paid, shipped and received. It
 * then opens the me tab, taps through the order list or a detail page, and checks both the views
 * and the status the server records. The private helpers read the list through the
 * Order_Recy_Adapter data of the page the ViewPager shows: type 1 rows carry an order number, type
 * 2 rows a product and type 3 rows the footer with the buttons. Checks go through waitUntil and
 * waitShown because the screens fill in only after their server calls.
 */
package com.galmelix.mall.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Collections.singletonList;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.CommentCommitFragment;
import com.galmelix.mall.aftersale.InvoiceDetailFragment;
import com.galmelix.mall.aftersale.LogisticsFragment;
import com.galmelix.mall.aftersale.MyFragment;
import com.galmelix.mall.aftersale.MyOrdersFragment;
import com.galmelix.mall.aftersale.OrderDetailsEvaluateFragment;
import com.galmelix.mall.aftersale.OrderDetailsFragment;
import com.galmelix.mall.aftersale.OrderDetailsReceiveFragment;
import com.galmelix.mall.aftersale.OrderDetailsToSendFragment;
import com.galmelix.mall.aftersale.OrdersFragment;
import com.galmelix.mall.fragments.home.PayOrderFragment;
import com.galmelix.mall.fragments.home.PaySuccessFragment;
import com.galmelix.mall.fragments.home.ShoppingCartFragment;
import com.galmelix.mall.fragments.my.bean.MultipleItem_Order;
import com.galmelix.mall.fragments.my.adapter.Order_Recy_Adapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Orders from the me tab: badges, lists by status and their row buttons, the detail page of each
 * status, invoice and logistics, against the mall server stand-in.
 */
public class OrderJobsTest extends MallTest {

    @Test
    public void meTabBadgesShowTheCountsAndOpenTheirTabs() {
        // Five orders in all: the first two stay unpaid, so the to-pay badge expects 2 while each
        // of the other three states expects 1.
        placeOrder("1101", 1, "1");
        placeOrder("1101", 1, "1");
        String toSend = paid(placeOrder("1101", 1, "1"));
        String toReceive = shipped(placeOrder("1101", 1, "1"));
        String toEvaluate = received(placeOrder("1101", 1, "1"));
        MainActivity activity = meTab();
        MyFragment me = shown(activity, MyFragment.class);
        waitUntil("badges", () -> "2".equals(text(me, R.id.tv_number_topay)) && "1".equals(text(me, R.id.tv_number_tosend))
                && "1".equals(text(me, R.id.tv_number_toRecieve)) && "1".equals(text(me, R.id.tv_number_toEvulate)));

        // Badges in pager order: badges[k] opens page k + 1, since page 0 of the pager lists all
        // orders.
        int[] badges = {R.id.ll_topay, R.id.ll_tosend, R.id.ll_toRecieve, R.id.ll_toEvulate};
        // null marks the to-pay tab, which lists two orders, so it is checked by count instead of
        // by order number.
        String[] orders = {null, toSend, toReceive, toEvaluate};
        for (int tab = 1; tab <= 4; tab++) {
            click(me, badges[tab - 1]);
            MyOrdersFragment list = waitShown(activity, MyOrdersFragment.class);
            // The pager's current item must equal tab; for example, the to-send badge, index 1 of
            // badges, must open page 2.
            assertEquals(tab, ((ViewPager) list.getView().findViewById(R.id.vp_orders)).getCurrentItem());
            if (orders[tab - 1] != null) {
                String no = orders[tab - 1];
                waitUntil("tab " + tab + " lists " + no, () -> orderNos(activity).equals(singletonList(no)));
            } else {
                waitUntil("two orders to pay", () -> orderNos(activity).size() == 2);
            }
            // Popping back to MyFragment before the next badge makes each click land on the me
            // page rather than on the list.
            list.pop();
            waitShown(activity, MyFragment.class);
        }
    }

    @Test
    public void listPagesAndRefreshes() {
        // Twelve orders are two more than the ten the first load shows, so the list must page once
        // to show them all.
        for (int i = 0; i < 12; i++) {
            placeOrder("1101", 1, "1");
        }
        String newest = server.lastOrderNo();
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.tv_allOrder);
        waitShown(activity, MyOrdersFragment.class);
        waitUntil("first page", () -> orderNos(activity).size() == 10);
        // The last placed order heads the list, so the list runs newest first.
        assertEquals(newest, orderNos(activity).get(0));

        RecyclerView list = list(activity);
        // Scrolling to the last row and laying the list out is what makes it load the next page,
        // which adds the remaining two orders.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        waitUntil("second page", () -> orderNos(activity).size() == 12);

        // The shop takes the payment meanwhile; a pull on the list shows it.
        server.markPaid(newest);
        // The assert fails if autoRefresh reports that no refresh started.
        assertTrue(((SmartRefreshLayout) tab(activity).getView().findViewById(R.id.smart_refresh)).autoRefresh());
        // Only a reload picks up the change made on the server; the footer's pay bean then carries
        // status 20, the status a paid order has in these tests.
        waitUntil("refreshed", () -> "20".equals(footer(activity, newest).getPayBean().getStatus()));
        // A pull reloads only the first page, so the two orders of the second page are gone again:
        // 12 before, 10 after.
        assertEquals(10, orderNos(activity).size());
    }

    @Test
    public void toPayRowsCancelAndPay() {
        // The two orders differ only in count; the second, with two units, is the one whose pay
        // page must show ¥798.00.
        String first = placeOrder("1101", 1, "1");
        String second = placeOrder("1101", 2, "1");
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_topay);
        waitUntil("two orders to pay", () -> orderNos(activity).size() == 2);

        // On a to-pay row the tv_cancle footer button cancels, but only after the confirm dialog
        // whose question is checked next.
        tapInFooter(activity, first, R.id.tv_cancle);
        assertEquals("是否确认取消订单", confirm());
        waitUntil("cancelled", () -> orderNos(activity).equals(singletonList(second)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // The server records an unpaid order cancelled from the list as status 91.
        assertEquals("91", status(first));

        // On a to-pay row tv_rebuy is the pay button, which opens PayOrderFragment for that order.
        tapInFooter(activity, second, R.id.tv_rebuy);
        PayOrderFragment pay = waitShown(activity, PayOrderFragment.class);
        assertEquals(second, text(pay, R.id.order_number));
        assertEquals("¥798.00", text(pay, R.id.order_price));
        click(pay, R.id.order_pay_btn);
        // WeChat answers paid, and so does the server.
        server.markPaid(second);
        // The server is marked paid before the event is posted, so the list reloaded after the
        // pages close already sees the order as paid.
        EventBusUtils.post(new BusEvent("wechatPay_success"));
        // The pages are closed one at a time: the success page, then the pay page, then the list
        // is shown and reloads.
        waitShown(activity, PaySuccessFragment.class).pop();
        waitShown(activity, PayOrderFragment.class).pop();
        waitShown(activity, MyOrdersFragment.class);
        waitUntil("paid order left the to-pay tab", () -> orderNos(activity).isEmpty());
        // Page 2 is the to-send tab, where the paid order must now appear.
        selectTab(activity, 2);
        waitUntil("paid order to send", () -> orderNos(activity).equals(singletonList(second)));
    }

    @Test
    public void buyAgainPutsTheItemsInTheCart() {
        // On a paid order, tv_rebuy is buy again rather than pay.
        String no = paid(placeOrder("1101", 2, "1"));
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_tosend);
        waitUntil("paid order listed", () -> orderNos(activity).size() == 1);
        tapInFooter(activity, no, R.id.tv_rebuy);
        ShoppingCartFragment cartPage = waitShown(activity, ShoppingCartFragment.class);
        List<Map<String, Object>> cart = cartLines();
        assertEquals(1, cart.size());
        // Cart lines are parsed JSON, where numbers come back as doubles; hence 1101.0 and 2.0.
        assertEquals(1101.0, cart.get(0).get("productId"));
        assertEquals(2.0, cart.get(0).get("count"));
        waitUntil("cart shows the item", () -> shows(cartPage.getView(), "按摩靠垫"));
    }

    @Test
    public void toReceiveRowsShowLogisticsAndConfirmReceipt() {
        // Only the shipped order belongs on the to-receive tab; the paid one is kept to check the
        // to-send tab's button and the server's refusal below.
        String no = shipped(placeOrder("1101", 1, "1"));
        String notShipped = paid(placeOrder("1101", 1, "1"));
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_toRecieve);
        waitUntil("order to receive", () -> orderNos(activity).size() == 1);

        // On a to-receive row, tv_cancle opens the logistics page instead of cancelling.
        tapInFooter(activity, no, R.id.tv_cancle);
        LogisticsFragment logistics = waitShown(activity, LogisticsFragment.class);
        // The logistics page shows the shipment id from the order detail, not the order number.
        String shipId = (String) orderDetail(no).get("shipId");
        waitUntil("trace", () -> shipId.equals(text(logistics, R.id.tv_orderNo)));
        assertEquals("顺丰", text(logistics, R.id.tv_sendway));
        RecyclerView trace = logistics.getView().findViewById(R.id.recy_logistics);
        layout(trace);
        // The trace seeded for a shipped order has three entries.
        assertEquals(3, trace.getAdapter().getItemCount());
        assertTrue(shows(trace, "已发货"));
        logistics.pop();
        waitShown(activity, MyOrdersFragment.class);

        // On a to-receive row, tv_rebuy confirms receipt after a dialog.
        tapInFooter(activity, no, R.id.tv_rebuy);
        assertEquals("是否确认收货", confirm());
        waitUntil("received", () -> orderNos(activity).isEmpty());
        assertEquals("收货成功", ShadowToast.getTextOfLatestToast());
        // Confirmed receipt leaves status 70 and moves the order to page 4, the to-evaluate tab.
        assertEquals("70", status(no));
        selectTab(activity, 4);
        waitUntil("order to evaluate", () -> orderNos(activity).equals(singletonList(no)));

        // Receipt is confirmed only once the order has shipped: an order to send offers no such
        // button, and the server refuses it.
        selectTab(activity, 2);
        waitUntil("order to send", () -> orderNos(activity).size() == 1);
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so the
        // list is laid out before holder is used.
        layout(list(activity));
        View confirm = holder(activity, footerPosition(activity, notShipped)).findViewById(R.id.tv_rebuy);
        assertEquals("再次购买", ((TextView) confirm).getText().toString());
        // call sends the request straight to the server, outside the UI, so the server's own check
        // is tested; its result carries the response code.
        Map<String, Object> refused = call("/v1/order-api/order/confirm/receive",
                json("orderId", notShipped, "memberId", SEED_MEMBER_ID));
        assertEquals(400.0, refused.get("code"));
        assertEquals("20", status(notShipped));
    }

    @Test
    public void evaluateOpensTheCommentPageOnlyForUncommentedItems() {
        // An order of two products, the first one already commented.
        String no = received(twoLineOrder());
        // Product 1101 is commented before the list loads, leaving only 1001 to evaluate.
        comment(no, "1101");
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_toEvulate);
        waitUntil("order to evaluate", () -> orderNos(activity).size() == 1);
        RecyclerView list = list(activity);
        layout(list);
        // Row 0 is the order header, row 1 product 1101 and row 2 product 1001, so the already
        // commented item's evaluate button must be hidden.
        assertEquals(View.GONE, holder(activity, 1).findViewById(R.id.tv_evaluate).getVisibility());
        // Evaluate on row 2, the uncommented item, opens the comment page for that product.
        clickInItem(list, 2, R.id.tv_evaluate);
        CommentCommitFragment comment = waitShown(activity, CommentCommitFragment.class);
        assertTrue(shows(comment.getView(), "空气净化器"));
        comment.pop();

        // Once both are commented the order is done: it leaves the to-evaluate tab and its page
        // offers no evaluate button; the server refuses a second comment.
        comment(no, "1001");
        // The first comment on 1001 was accepted; sending the same comment again through call must
        // come back with code 400.
        assertEquals(400.0, call("/v1/order-api/order/comment/send", commentJson(no, "1001")).get("code"));
        waitShown(activity, MyOrdersFragment.class);
        waitUntil("commented order left the tab", () -> orderNos(activity).isEmpty());
        // Page 0 lists all orders, so the completed order is still there to open.
        selectTab(activity, 0);
        waitUntil("all orders", () -> orderNos(activity).size() == 1);
        clickItem(list(activity), 1);
        OrderDetailsEvaluateFragment page = waitShown(activity, OrderDetailsEvaluateFragment.class);
        waitUntil("completed page", () -> "已完成".equals(text(page, R.id.tv_status_name)));
        // The count is the two units of 1101 plus the one unit of 1001.
        assertTrue(text(page, R.id.tv_goos_num).startsWith("共3件商品"));
        RecyclerView items = page.getView().findViewById(R.id.recy_details);
        layout(items);
        // Positions 0 and 1 are the two product rows of the detail list; neither may show
        // tv_cancle.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, items.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_cancle).getVisibility());
        }
    }

    @Test
    public void toPayDetailCountsDownCopiesPaysAndCancels() {
        String no = twoLineOrder();
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_topay);
        waitUntil("order to pay", () -> orderNos(activity).size() == 1);
        clickItem(list(activity), 1);
        OrderDetailsFragment page = waitShown(activity, OrderDetailsFragment.class);
        waitUntil("detail", () -> no.equals(text(page, R.id.tv_order_numbercy)));
        // The pattern accepts 47 or 48 hours left, so a minute passing since the order was placed
        // does not fail the check; the assert message is the text actually shown.
        assertTrue(text(page, R.id.tv_end_time), text(page, R.id.tv_end_time).matches("剩余4[78]小时\\d\\d分"));
        // twoLineOrder submits invoiceType "1", which this page shows as no invoice.
        assertEquals("不要发票", text(page, R.id.tv_type));
        assertTrue(text(page, R.id.tv_goos_num).startsWith("共3件商品"));

        // tv_copy must put exactly the order number on the system clipboard.
        click(page, R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(no, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // On this page tv_rebuy pays, and the pay page's price covers both lines of the order.
        click(page, R.id.tv_rebuy);
        PayOrderFragment pay = waitShown(activity, PayOrderFragment.class);
        assertEquals("¥2797.00", text(pay, R.id.order_price));
        pay.pop();

        // The detail page must be back on screen before its cancel button is clicked; page is
        // still that same fragment.
        waitShown(activity, OrderDetailsFragment.class);
        click(page, R.id.tv_cancle);
        assertEquals("是否确认取消订单", confirm());
        waitShown(activity, MyOrdersFragment.class);
        // Cancelling from the detail page returns to the list and leaves status 91, the same as
        // cancelling from a row.
        assertEquals("91", status(no));
        waitUntil("cancelled order left the list", () -> orderNos(activity).isEmpty());
    }

    @Test
    public void toSendDetailCancelsAPaidOrderUntilItShips() {
        // Two paid orders: the first is cancelled, and the second is shipped while its page is
        // open.
        String cancelled = paid(placeOrder("1101", 1, "1"));
        String leaving = paid(placeOrder("1101", 1, "1"));
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_tosend);
        waitUntil("orders to send", () -> orderNos(activity).size() == 2);

        // productPosition gives the row after the order's header, so the click lands on that
        // order's first product row.
        clickItem(list(activity), productPosition(activity, cancelled));
        OrderDetailsToSendFragment page = waitShown(activity, OrderDetailsToSendFragment.class);
        waitUntil("detail", () -> cancelled.equals(text(page, R.id.tv_order_numbercy)));
        click(page, R.id.tv_rebuy);
        assertEquals("是否确认取消订单", confirm());
        waitShown(activity, MyOrdersFragment.class);
        // A paid order cancelled before it ships gets status 81, not the 91 of an unpaid one.
        assertEquals("81", status(cancelled));
        waitUntil("cancelled order left the tab", () -> orderNos(activity).size() == 1);

        // The shop ships the other one while its page is open: the cancel is refused.
        clickItem(list(activity), 1);
        OrderDetailsToSendFragment second = waitShown(activity, OrderDetailsToSendFragment.class);
        waitUntil("detail", () -> leaving.equals(text(second, R.id.tv_order_numbercy)));
        // The order ships after its page has loaded, so the page still offers cancel and only the
        // server can refuse it.
        server.shipOrder(leaving);
        click(second, R.id.tv_rebuy);
        assertEquals("是否确认取消订单", confirm());
        waitUntil("refused", () -> "订单已出库，无法取消".equals(ShadowToast.getTextOfLatestToast()));
        // Status 60 is what shipOrder leaves, and the refused cancel keeps it.
        assertEquals("60", status(leaving));
        second.pop();

        // The cancelled order's page: its status, its products without evaluate or after-sale
        // buttons, and buy again.
        selectTab(activity, 0);
        // Page 0 lists the cancelled order as well as the shipped one.
        waitUntil("all orders", () -> orderNos(activity).size() == 2);
        clickItem(list(activity), productPosition(activity, cancelled));
        OrderDetailsEvaluateFragment gone = waitShown(activity, OrderDetailsEvaluateFragment.class);
        waitUntil("cancelled page", () -> "订单取消".equals(text(gone, R.id.tv_status_name)));
        RecyclerView items = gone.getView().findViewById(R.id.recy_details);
        layout(items);
        assertTrue(shows(items, "按摩靠垫"));
        // The product rows of a cancelled order have no tv_cancle in their layout at all, so
        // findViewById gives null rather than a hidden view.
        assertEquals(null, items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cancle));
        // On the cancelled order's page tv_orButton3 is buy again, which opens the cart with the
        // order's one line.
        click(gone, R.id.tv_orButton3);
        waitShown(activity, ShoppingCartFragment.class);
        assertEquals(1, cartLines().size());
    }

    @Test
    public void receiveDetailShowsLogisticsInvoiceAndConfirms() {
        // The invoice argument here is 4, which the detail and invoice pages show as the
        // electronic invoice type asserted below.
        String no = shipped(placeOrder("1101", 1, "4"));
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.ll_toRecieve);
        waitUntil("order to receive", () -> orderNos(activity).size() == 1);
        clickItem(list(activity), 1);
        OrderDetailsReceiveFragment page = waitShown(activity, OrderDetailsReceiveFragment.class);
        waitUntil("detail", () -> no.equals(text(page, R.id.tv_order_numbercy)));
        assertEquals("顺丰", text(page, R.id.tv_send_Way));
        assertEquals("增值税普通电子发票", text(page, R.id.tv_type));

        // Tapping the invoice type opens the invoice detail for this order.
        click(page, R.id.tv_type);
        InvoiceDetailFragment invoice = waitShown(activity, InvoiceDetailFragment.class);
        waitUntil("invoice", () -> no.equals(text(invoice, R.id.order_number)));
        assertEquals("增值税普通电子发票", text(invoice, R.id.invoice_type));
        assertEquals("个人", text(invoice, R.id.invoice_name));
        assertEquals("已开具", text(invoice, R.id.invoice_status));
        // Tapping the type on the invoice page only shows the toast about the e-mailed invoice; it
        // opens no page.
        click(invoice, R.id.invoice_type);
        assertEquals("电子发票已发送至您的邮箱，请注意查收", ShadowToast.getTextOfLatestToast());
        invoice.pop();

        waitShown(activity, OrderDetailsReceiveFragment.class);
        // On this page tv_orButton1 opens logistics and tv_orButton3 confirms receipt.
        click(page, R.id.tv_orButton1);
        LogisticsFragment logistics = waitShown(activity, LogisticsFragment.class);
        waitUntil("trace", () -> orderDetail(no).get("shipId").equals(text(logistics, R.id.tv_orderNo)));
        logistics.pop();

        waitShown(activity, OrderDetailsReceiveFragment.class);
        click(page, R.id.tv_orButton3);
        assertEquals("是否确认收货", confirm());
        waitShown(activity, MyOrdersFragment.class);
        assertEquals("70", status(no));
        waitUntil("received order left the tab", () -> orderNos(activity).isEmpty());
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnGifts() {
        for (int i = 0; i < 8; i++) {
            // Four orders of 1101, then four of 1001, so rows with and without a gift fill
            // different halves of the list.
            placeOrder(i < 4 ? "1101" : "1001", 1, "1");
        }
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.tv_allOrder);
        waitUntil("orders", () -> orderNos(activity).size() == 8);
        // Scrolling down and back up reuses the rows of orders scrolled away; 空气净化器 comes with a
        // filter, 按摩靠垫 with none.
        int n = rows(activity).size();
        for (int step = 0; step < 2 * n; step++) {
            // i walks up and then back down; for example, n = 3 gives 0, 1, 2, 2, 1, 0, so the
            // second pass binds rows into holders last used for other orders.
            int i = step < n ? step : 2 * n - 1 - step;
            list(activity).scrollToPosition(i);
            layout(list(activity));
            MultipleItem_Order row = rows(activity).get(i);
            // Only product rows, type 2, can show a gift, and the gift text must appear exactly
            // when the product is 1001.
            if (row.getItemType() == 2) {
                assertEquals(row.getProductViewListBean().getProductId() == 1001, shows(holder(activity, i), "赠品:替换滤网"));
            }
        }
    }

    @Test
    public void detailButtonsDoNothingWhileTheOrderIsNotLoaded() {
        // One order in each of four states, so pages 1 to 4 each list exactly one order.
        placeOrder("1101", 1, "1");
        paid(placeOrder("1101", 1, "1"));
        shipped(placeOrder("1101", 1, "1"));
        received(placeOrder("1101", 1, "1"));
        MainActivity activity = meTab();
        click(shown(activity, MyFragment.class), R.id.tv_allOrder);
        // Each entry holds a pager page, the detail page class its row opens, and that page's
        // buttons to try.
        Object[][] pages = {
                {1, OrderDetailsFragment.class, new int[] {R.id.tv_copy, R.id.tv_cancle, R.id.tv_rebuy}},
                {2, OrderDetailsToSendFragment.class, new int[] {R.id.tv_copy, R.id.tv_rebuy, R.id.tv_orButton3}},
                {3, OrderDetailsReceiveFragment.class, new int[] {R.id.tv_copy, R.id.tv_orButton1, R.id.tv_orButton2, R.id.tv_orButton3}},
                {4, OrderDetailsEvaluateFragment.class, new int[] {R.id.tv_copy, R.id.tv_orButton3}}};
        for (Object[] p : pages) {
            selectTab(activity, (int) p[0]);
            waitUntil("order listed", () -> orderNos(activity).size() == 1);
            // failNext makes the next detail request fail, so the page opens with no order loaded.
            server.failNext("v1/order-api/order/detail");
            clickItem(list(activity), 1);
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> type = (Class<? extends Fragment>) p[1];
            Fragment page = waitShown(activity, type);
            waitUntil("detail refused", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            // The count is taken after the failure toast, so any toast a button shows would raise
            // it.
            int toasts = ShadowToast.shownToastCount();
            for (int id : (int[]) p[2]) {
                click(page, id);
            }
            // After all the clicks, the same page must still be shown, with no new toast and no
            // dialog.
            assertSame(page, shown(activity, type));
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Back returns to the list before the next page is selected.
            activity.onBackPressed();
            idle();
        }
    }

    // ---- helpers ----

    private MainActivity meTab() {
        // Signing in comes before launch, so MainActivity starts with the member already signed
        // in.
        signIn();
        MainActivity activity = launch();
        meTab(activity);
        return activity;
    }

    private static void selectTab(MainActivity activity, int tab) {
        // Waits for the list screen first, because the pager only exists once MyOrdersFragment is
        // shown.
        MyOrdersFragment orders = waitShown(activity, MyOrdersFragment.class);
        ((ViewPager) orders.getView().findViewById(R.id.vp_orders)).setCurrentItem(tab);
        idle();
    }

    /** The order list on the selected tab. */
    private static OrdersFragment tab(MainActivity activity) {
        // Uses shown, not waitShown, so callers must already be on the list screen.
        MyOrdersFragment orders = shown(activity, MyOrdersFragment.class);
        ViewPager pager = orders.getView().findViewById(R.id.vp_orders);
        // The adapter's item at the current page is cast to OrdersFragment, whose view holds
        // recy_orders.
        return (OrdersFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static RecyclerView list(MainActivity activity) {
        return tab(activity).getView().findViewById(R.id.recy_orders);
    }

    private static List<MultipleItem_Order> rows(MainActivity activity) {
        // Reads the adapter's own data, so indexes here match adapter positions used by holder and
        // the click helpers.
        return ((Order_Recy_Adapter) list(activity).getAdapter()).getData();
    }

    /** The order numbers the selected tab lists, in order. */
    private static List<String> orderNos(MainActivity activity) {
        List<String> r = new ArrayList<>();
        for (MultipleItem_Order row : rows(activity)) {
            // Only type 1 rows hold an order number, one for each order.
            if (row.getItemType() == 1) {
                r.add(row.getOrdernoBean().getOrderNo());
            }
        }
        return r;
    }

    private static int footerPosition(MainActivity activity, String orderNo) {
        List<MultipleItem_Order> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            // Type 3 rows are footers, and their pay bean names the order they belong to.
            if (rows.get(i).getItemType() == 3 && orderNo.equals(rows.get(i).getPayBean().getOrderNo())) {
                return i;
            }
        }
        // A missing footer fails the test with the order number instead of returning an unusable
        // position.
        throw new AssertionError("no footer for " + orderNo);
    }

    private static int productPosition(MainActivity activity, String orderNo) {
        List<MultipleItem_Order> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getItemType() == 1 && orderNo.equals(rows.get(i).getOrdernoBean().getOrderNo())) {
                // The row right after an order's type 1 row is returned, not the type 1 row
                // itself.
                return i + 1;
            }
        }
        throw new AssertionError("no order " + orderNo);
    }

    private static MultipleItem_Order footer(MainActivity activity, String orderNo) {
        return rows(activity).get(footerPosition(activity, orderNo));
    }

    private static View holder(MainActivity activity, int position) {
        // Throws if the position has no bound view, so the list must be laid out and scrolled to
        // it first.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapInFooter(MainActivity activity, String orderNo, int id) {
        // Clicks the view with the given id inside that order's footer row, where the per-status
        // buttons are.
        clickInItem(list(activity), footerPosition(activity, orderNo), id);
    }

    private static String commentJson(String orderNo, String productId) {
        // A five-point comment with text and no image, built for one product of one order, so the
        // same payload can be sent twice.
        return json("orderNum", orderNo, "memberId", SEED_MEMBER_ID, "commentSatisfaction", 5, "commentDetail", "好",
                "commentImg", "", "productId", productId);
    }

    private static void comment(String orderNo, String productId) {
        // Sends the comment through data, which returns only the result; use call where the
        // response code matters.
        data("/v1/order-api/order/comment/send", commentJson(orderNo, productId));
    }

    private static String status(String orderNo) {
        // Status is read from the server's detail, so the checks see the server's state rather
        // than the screen's.
        return (String) orderDetail(orderNo).get("status");
    }

    /** An order to pay of 按摩靠垫 x2 and 空气净化器 x1. */
    private static String twoLineOrder() {
        // Both products go into the cart before submit, and productIdList names the same two.
        addToCart(1101, 2);
        addToCart(1001, 1);
        Map<String, Object> order = data("/v1/order-api/order/submit", json("memberId", SEED_MEMBER_ID,
                "addressId", 1, "invoiceType", "1", "productIdList", Arrays.asList(1101, 1001)));
        // The order number is taken from the submit result, so callers can find the order in lists
        // and details.
        return (String) order.get("orderNo");
    }
}
