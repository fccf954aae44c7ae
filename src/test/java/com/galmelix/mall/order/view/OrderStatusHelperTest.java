/*
 * Checks OrderStatusHelper's three jobs against each order status code: the label set by
 * setStatusText, the footer buttons, row and divider visibility set by setButtonsByStatus, and the
 * detail fragment chosen by openOrderPage. Each check builds fresh Robolectric views or a fresh
 * bean, calls the helper once and reads the result back. Only the recycling test reuses one set of
 * views across two calls. openOrderPage is observed through RecordingActivity, whose start
 * override keeps the fragment instead of showing it, so no fragment transaction runs.
 */
package com.galmelix.mall.order.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galmelix.mall.aftersale.OrderDetailsEvaluateFragment;
import com.galmelix.mall.aftersale.OrderDetailsFragment;
import com.galmelix.mall.aftersale.OrderDetailsReceiveFragment;
import com.galmelix.mall.aftersale.OrderDetailsToSendFragment;
import com.galmelix.mall.fragments.my.bean.OrderDetailsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivity;

/**
 * The order list's status label, its footer buttons and the detail page a row opens, by order
 * status (and comment status for 70).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusHelperTest {

    /**
     * The application context from Robolectric is enough to construct plain TextViews, layouts and
     * views, so no activity is launched.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statusTexts() {
        assertEquals("待付款", statusText("10", null));
        assertEquals("审核通过", statusText("20", null));
        for (String status : new String[]{"21", "30", "40", "50"}) {
            assertEquals("待发货", statusText(status, null));
        }
        assertEquals("待收货", statusText("60", null));
        // Status 70 is the only code here whose label depends on commentStatus: "0" gives 待评价 and
        // "1" gives 已完成.
        assertEquals("待评价", statusText("70", "0"));
        assertEquals("已完成", statusText("70", "1"));
        assertEquals("已完成", statusText("80", null));
        assertEquals("订单取消", statusText("81", null));
        // 90 reads 待评价 with a null commentStatus, so it does not need the comment flag that 70
        // does.
        assertEquals("待评价", statusText("90", null));
        // The 91 label is compared after trim(), so surrounding whitespace in the helper's text
        // does not fail the check.
        assertEquals("订单取消", statusText("91", null).trim());
    }

    @Test
    public void footerButtons() {
        // cancel button text (null = hidden), second button text (null = hidden)
        assertButtons("10", "取消订单", "立即支付");
        assertButtons("20", null, "再次购买");
        // Ended and cancelled codes share the layout of 20: no cancel button, only 再次购买.
        for (String status : new String[]{"21", "30", "40", "81", "91"}) {
            assertButtons(status, null, "再次购买");
        }
        assertButtons("50", "查看物流", "确认收货");
        assertButtons("60", "查看物流", "确认收货");
        // 70 and 90 pass no text for either button, so assertButtons expects the whole row to be
        // GONE.
        assertButtons("70", null, null);
        assertButtons("80", null, "再次购买");
        assertButtons("90", null, null);
    }

    @Test
    public void recycledRowShowsTheButtonsOfItsNewStatus() {
        TextView cancel = new TextView(context);
        TextView rebuy = new TextView(context);
        LinearLayout row = new LinearLayout(context);
        View line = new View(context);
        // The first call hides the row and both buttons (status 70). The second call, with 10,
        // must make them visible again, as a recycled list row would. A helper that only ever
        // hides would leave the row GONE here.
        OrderStatusHelper.setButtonsByStatus(context, cancel, rebuy, "70", row, line);
        OrderStatusHelper.setButtonsByStatus(context, cancel, rebuy, "10", row, line);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, rebuy.getVisibility());
        assertEquals("立即支付", rebuy.getText().toString());
    }

    @Test
    public void rowOpensTheDetailPageOfItsStatus() {
        assertPage("10", null, OrderDetailsFragment.class, null);
        for (String status : new String[]{"20", "21", "30", "40", "50"}) {
            assertPage(status, null, OrderDetailsToSendFragment.class, null);
        }
        assertPage("60", null, OrderDetailsReceiveFragment.class, null);
        // commentStatus does not change the page for 70. Both values open the evaluate page with
        // "70" as its status argument.
        assertPage("70", "0", OrderDetailsEvaluateFragment.class, "70");
        assertPage("70", "1", OrderDetailsEvaluateFragment.class, "70");
        assertPage("80", null, OrderDetailsEvaluateFragment.class, "80");
        assertPage("81", null, OrderDetailsEvaluateFragment.class, "81");
        assertPage("90", null, OrderDetailsEvaluateFragment.class, "90");
        assertPage("91", null, OrderDetailsEvaluateFragment.class, "91");
        // 92 is checked only here. It still opens the evaluate page and passes "92" on as the
        // status argument.
        assertPage("92", null, OrderDetailsEvaluateFragment.class, "92");
    }

    private String statusText(String status, String commentStatus) {
        // Each call gets a fresh TextView, so no label is left over from an earlier status.
        TextView view = new TextView(context);
        OrderStatusHelper.setStatusText(view, status, commentStatus);
        return view.getText().toString();
    }

    private void assertButtons(String status, String cancelText, String rebuyText) {
        TextView cancel = new TextView(context);
        TextView rebuy = new TextView(context);
        LinearLayout row = new LinearLayout(context);
        View line = new View(context);
        OrderStatusHelper.setButtonsByStatus(context, cancel, rebuy, status, row, line);
        // The row's expected visibility is derived from the two button texts. For example, 70 with
        // (null, null) expects GONE, and 50 with two texts expects VISIBLE.
        boolean anyButton = cancelText != null || rebuyText != null;
        // The status is passed as the assertion message, so a failure inside one of the loops
        // names the code that broke.
        assertEquals(status, anyButton ? View.VISIBLE : View.GONE, row.getVisibility());
        assertEquals(status, cancelText == null ? View.GONE : View.VISIBLE, cancel.getVisibility());
        assertEquals(status, rebuyText == null ? View.GONE : View.VISIBLE, rebuy.getVisibility());
        // Text is checked only for buttons expected to be visible. The text of a hidden button is
        // not checked.
        if (cancelText != null) {
            assertEquals(status, cancelText, cancel.getText().toString());
        }
        if (rebuyText != null) {
            assertEquals(status, rebuyText, rebuy.getText().toString());
        }
    }

    private void assertPage(String status, String commentStatus, Class<? extends Fragment> page, String pageStatus) {
        OrderDetailsBean.OrderProductViewListBean row = new OrderDetailsBean.OrderProductViewListBean();
        row.setStatus(status);
        // The order number "O" + status is unique to each case, so the later check proves that
        // this bean's number reached the fragment's arguments.
        row.setOrderNo("O" + status);
        row.setCommentStatus(commentStatus);
        RecordingActivity activity = new RecordingActivity();
        OrderStatusHelper.openOrderPage(row, activity);

        // If the helper started nothing, started stays null and the getClass() call below throws a
        // NullPointerException instead of failing an assertion.
        Fragment started = (Fragment) activity.started;
        assertSame(status, page, started.getClass());
        assertEquals(status, "O" + status, started.getArguments().getString("orderNo"));
        // A null pageStatus skips the status-argument check. Only the evaluate-page cases pass a
        // status.
        if (pageStatus != null) {
            assertEquals(status, pageStatus, started.getArguments().getString("status"));
        }
    }

    /** Host activity that keeps the fragment it is asked to start instead of showing it. */
    public static class RecordingActivity extends SupportActivity {
        /**
         * Holds the last fragment passed to start. Each call overwrites it.
         */
        ISupportFragment started;

        @Override
        public void start(ISupportFragment toFragment) {
            // Records the fragment instead of calling super, so no fragment manager or transaction
            // is involved.
            started = toFragment;
        }
    }
}
