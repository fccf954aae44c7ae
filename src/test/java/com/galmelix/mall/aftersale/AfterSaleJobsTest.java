/*
 * Drives the app under Robolectric as a signed-in seed member would, covering comments with
 * photos, after-sale requests and the return records, and checks both what the screens show and
 * what the test server stored. Each test sets up orders on the server first, then calls launch()
 * and navigates through the me tab by taps and typing. Server state is read back through direct
 * API calls wrapped by the helpers at the end (apply a return, read a return, list comments, count
 * orders to evaluate). Photo picking is simulated: pick() grants the permissions, taps the add
 * button and feeds the started picker a result holding the chosen paths.
 */
package com.galmelix.mall.aftersale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.dialog.ReturnReasonDialog;
import com.galmelix.mall.fragments.home.GoodsCommentsFragment;
import com.galmelix.mall.fragments.home.ProductDetailFragment;
import com.galmelix.mall.webview.WebViewFragment;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

/** Comments with photos, after-sale requests and the return records, as a user runs them. */
public class AfterSaleJobsTest extends MallTest {

    /** Native graphics, as README's start command runs: the big photo is compressed there too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentWithPhotosShowsInProductCommentsAndLeavesToEvaluate() throws Exception {
        signIn();
        // The order is placed and marked received before launch, so the to-evaluate tab lists it
        // when it first loads.
        received(placeOrder("1101", 1, "1"));
        MainActivity a = launch();
        // Opens the orders page from its entry on the me page and takes the child list whose
        // "status" argument is 4.
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        // The single order fills three rows of the list, and the evaluate button sits in row 1.
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickInItem(toEvaluate, 1, R.id.tv_evaluate);
        CommentCommitFragment comment = waitShown(a, CommentCommitFragment.class);
        ((RatingBar) comment.getView().findViewById(R.id.ratingBar)).setRating(4);
        type(comment, R.id.edt_comment, "坐着很舒服");
        // The two sizes are chosen so that only the big photo gets compressed before upload, as
        // the assertions below check.
        File small = photo("small.png", 60);
        File big = photo("big.png", 600);
        pick(a, comment, small.getPath(), big.getPath());
        click(comment, R.id.tv_commit);
        // Waiting on the toast also waits for both uploads and the commit to finish.
        waitUntil("comment sent", () -> ShadowToast.getTextOfLatestToast().contains("评价已提交"));
        waitUntil("left to evaluate", () -> rows(toEvaluate) == 0);

        // The newest comment is the first item of page one.
        Map<String, Object> c = items(comments()).get(0);
        assertEquals("坐着很舒服", c.get("commentDetail"));
        assertEquals(4.0, c.get("commentSatisfaction"));
        // The uploaded URLs come back joined by commas, in the order the paths were picked.
        String[] urls = ((String) c.get("commentImg")).split(",");
        assertEquals(2, urls.length);
        // The small photo is stored as it is, the big one as Luban's smaller JPEG.
        assertArrayEquals(Files.readAllBytes(small.toPath()), bytes(urls[0]));
        byte[] compressed = bytes(urls[1]);
        assertTrue(compressed.length < big.length());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file really is a re-encoded
        // JPEG and not a copy of the PNG.
        assertEquals((byte) 0xFF, compressed[0]);
        assertEquals((byte) 0xD8, compressed[1]);
        // The order's only product is now commented, so the server counts none left to evaluate.
        assertEquals("0", waitComment());

        ((SupportActivity) a).start(ProductDetailFragment.newInstance("1101"));
        ProductDetailFragment detail = waitShown(a, ProductDetailFragment.class);
        ((TabLayout) detail.getView().findViewById(R.id.tab_goods_detail)).getTabAt(2).select();
        GoodsCommentsFragment comments = waitShown(a, GoodsCommentsFragment.class);
        waitUntil("comment shown", () -> shows(comments.getView(), "坐着很舒服"));
    }

    /**
     * Checks the form's validation and the photo limit of three, then shows that a refused upload
     * keeps the page and its photos.
     */
    @Test
    public void commentNeedsRatingAndTextAndTakesAtMostThreePhotos() throws Exception {
        signIn();
        received(placeOrder("1101", 1, "1"));
        MainActivity a = launch();
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickInItem(toEvaluate, 1, R.id.tv_evaluate);
        CommentCommitFragment comment = waitShown(a, CommentCommitFragment.class);
        RatingBar rating = comment.getView().findViewById(R.id.ratingBar);

        // A rating of 0 counts as none, even with text typed.
        rating.setRating(0);
        type(comment, R.id.edt_comment, "还行");
        click(comment, R.id.tv_commit);
        waitUntil("no rating refused", () -> "请选择满意度".equals(ShadowToast.getTextOfLatestToast()));
        rating.setRating(5);
        // Whitespace-only text is refused like empty text.
        type(comment, R.id.edt_comment, "  ");
        click(comment, R.id.tv_commit);
        waitUntil("no text refused", () -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(comment, shown(a, CommentCommitFragment.class));
        // Neither refused attempt reached the server: one order is still waiting and the product
        // keeps its one existing comment.
        assertEquals("1", waitComment());
        assertEquals(1.0, comments().get("total"));

        String p = photo("p.png", 40).getPath();
        // The picker is opened with room for whatever is left of three: 3 − 0 = 3 first, then 3 −
        // 2 = 1 after two photos.
        assertEquals(3, pick(a, comment, p, p).getIntExtra("max_select_count", 0));
        assertEquals(1, pick(a, comment, p).getIntExtra("max_select_count", 0));
        View add = comment.getView().findViewById(R.id.iv_add_images);
        // With three photos the add button hides.
        assertEquals(View.GONE, add.getVisibility());
        RecyclerView images = comment.getView().findViewById(R.id.recy_Images);
        // Removing row 0 leaves two photos, brings the add button back and again leaves room for 3
        // − 2 = 1.
        clickInItem(images, 0, R.id.iv_reduce);
        assertEquals(2, rows(images));
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(1, pick(a, comment, p).getIntExtra("max_select_count", 0));

        // The storage refuses the photos: its message shows and the page stays as it was.
        server.refuseUploads();
        type(comment, R.id.edt_comment, "很好");
        click(comment, R.id.tv_commit);
        // The toast carries the storage's own error text.
        waitUntil("refusal shown", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("AccessDenied"));
        // The loading dialog is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(comment, shown(a, CommentCommitFragment.class));
        // All three photos stay and no comment was added.
        assertEquals(3, rows(images));
        assertEquals(1.0, comments().get("total"));
    }

    @Test
    public void returnRequestWithReasonAndPhotoOpensTheRecords() throws Exception {
        signIn();
        // Two pieces are bought, so up to two can be returned.
        String orderNo = received(placeOrder("1101", 2, "1"));
        MainActivity a = launch();
        RecyclerView goods = orderGoods(a);
        // The button in the goods row opens the after-sale request.
        clickInItem(goods, 0, R.id.tv_rebuy);

        RequestAfterSaleFragment request = waitShown(a, RequestAfterSaleFragment.class);
        // Both texts must be loaded before tapping, or the taps below are ignored, as the next
        // test shows.
        waitUntil("counts", () -> text(request, R.id.tv_reback_reason).equals("已收到货，需要退还已收到的商品")
                && text(request, R.id.tv_number).equals("购买数量x2"));
        // The stepper starts at 1; one tap raises it to 2, which the form then carries over.
        click(request, R.id.ll_plus);
        click(request, R.id.tv_reback_reason);
        GoodsReplaceFragment form = waitShown(a, GoodsReplaceFragment.class);
        assertEquals("2", text(form, R.id.tv_reback_num));
        click(form, R.id.tv_repalce_reason);
        // The reason dialog is found by its fragment tag, and column 2 is the reason the server
        // stores as "13".
        ReturnReasonDialog reasons = (ReturnReasonDialog) a.getSupportFragmentManager().findFragmentByTag("ChooseReturnReason");
        reasons.getView().findViewById(R.id.rl_column_2).performClick();
        // Lets the dialog's callback write the chosen reason into the form.
        idle();
        assertEquals("产品质量", text(form, R.id.tv_repalce_reason));
        type(form, R.id.edt_question_desc, "开机有异响");
        File photo = photo("noise.png", 50);
        pick(a, form, photo.getPath());
        click(form, R.id.ll_commit);

        // A successful submit lands on the return records.
        BackGoodsListFragment records = waitShown(a, BackGoodsListFragment.class);
        RecyclerView list = records.getView().findViewById(R.id.back_goods_list);
        waitUntil("record listed", () -> rows(list) == 1);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> r = items(data("/v1/order-api/order/return/list", json("memberId", SEED_MEMBER_ID))).get(0);
        String returnNo = (String) r.get("returnNo");
        assertEquals(2.0, r.get("returnCount"));
        assertEquals("NG", r.get("returnType"));
        // Lays out the list so its rows are bound before their text is searched.
        layout(list);
        assertTrue(shows(list, returnNo));
        Map<String, Object> info = returnInfo(orderNo, returnNo);
        assertEquals("13", info.get("returnReason"));
        assertEquals("开机有异响", info.get("returnComment"));
        // The photo is small enough to be uploaded byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes((String) info.get("picUrl")));
    }

    @Test
    public void returnQuantityStaysWithinWhatWasBought() throws Exception {
        signIn();
        String orderNo = received(placeOrder("1101", 2, "1"));
        // One of the two pieces is applied for before launch, leaving one.
        applyReturn(orderNo);
        MainActivity a = launch();
        RecyclerView goods = orderGoods(a);
        // Only the next call to the product detail path fails.
        server.failNext("v1/order-api/order/product/detail");
        clickInItem(goods, 0, R.id.tv_rebuy);
        RequestAfterSaleFragment request = waitShown(a, RequestAfterSaleFragment.class);
        waitUntil("counts", () -> text(request, R.id.tv_reback_reason).equals("已收到货，需要退还已收到的商品"));

        // The product's detail did not come: the rows wait for it.
        click(request, R.id.tv_reback_reason);
        click(request, R.id.tv_repalce_reason);
        assertSame(request, shown(a, RequestAfterSaleFragment.class));

        // One of the two is applied for already: the stepper stops at the one left.
        click(request, R.id.ll_plus);
        // 2 bought − 1 applied = 1, so the stepper stays at 1 and shows its tip.
        assertEquals("1", text(request, R.id.edt_count));
        assertEquals(a.getString(R.string.tips_disable_plus), ShadowToast.getTextOfLatestToast());
        // The server enforces the same limit: asking for both pieces gets code 400.
        Map<String, Object> refused = call("/v1/order-api/order/return/apply", applyJson(orderNo, 2));
        assertEquals(400.0, refused.get("code"));
        assertEquals("超出可申请售后的数量", refused.get("msg"));
        // Applies for the last piece, so nothing is left to return.
        applyReturn(orderNo);

        // All applied for: the page refuses to go on.
        a.onBackPressed();
        clickInItem(goods, 0, R.id.tv_rebuy);
        RequestAfterSaleFragment again = waitShown(a, RequestAfterSaleFragment.class);
        waitUntil("none left", () -> text(again, R.id.tv_reback_reason).equals("无可退数量，不可退货"));
        click(again, R.id.tv_reback_reason);
        assertEquals("无法申请退换货", ShadowToast.getTextOfLatestToast());
        assertSame(again, shown(a, RequestAfterSaleFragment.class));
    }

    @Test
    public void returnRecordsPageTrackingAndServiceLink() throws Exception {
        signIn();
        // 14 pieces allow 13 single-piece returns with one piece left over for later.
        String orderNo = received(placeOrder("1101", 14, "1"));
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            nos.add(applyReturn(orderNo));
        }
        // Index 11 is turned down with a reason and index 12 is moved on to status 20.
        server.rejectReturn(nos.get(11), "商品已拆封");
        server.advanceReturn(nos.get(12));
        MainActivity a = launch();
        click(meTab(a), R.id.ll_toBack);
        BackGoodsListFragment records = waitShown(a, BackGoodsListFragment.class);
        RecyclerView list = records.getView().findViewById(R.id.back_goods_list);
        // The first page holds 12 of the 13 records.
        waitUntil("first page", () -> rows(list) == 12);
        // The second page is lost once: its footer offers to try again, and that loads it.
        server.failNext("v1/order-api/order/return/list");
        // Scrolling to the end starts loading the next page, whose request is set to fail.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        BaseLoadMoreModule more = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getLoadMoreModule();
        waitUntil("load failed", () -> more.getLoadMoreStatus() == LoadMoreStatus.Fail);
        // Position 12 is the footer after the 12 rows; tapping it retries the load.
        clickItem(list, 12);
        waitUntil("second page", () -> rows(list) == 13);

        // At 20 the user sends the goods back: courier and tracking number, both needed.
        list.scrollToPosition(0);
        // The list is newest first, so row 0 is nos[12], the one at status 20.
        clickInItem(list, 0, R.id.tv_rebuy);
        ReturnDetailFragment detail = waitShown(a, ReturnDetailFragment.class);
        waitUntil("detail", () -> text(detail, R.id.back_address).equals("北京市朝阳区酒仙桥路10号 售后仓"));
        type(detail, R.id.logistics_name, "顺丰速运");
        click(detail, R.id.submit);
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        // The refused submit left the status at 20.
        assertEquals(20.0, returnInfo(orderNo, nos.get(12)).get("returnStatus"));
        type(detail, R.id.logistics_number, "SF1234567890");
        click(detail, R.id.submit);
        // With both fields filled the server moves the return to 40 and keeps the number.
        waitUntil("tracking sent", () -> returnInfo(orderNo, nos.get(12)).get("returnStatus").equals(40.0));
        assertEquals("SF1234567890", returnInfo(orderNo, nos.get(12)).get("trackingNumber"));
        waitShown(a, BackGoodsListFragment.class);
        waitUntil("list refreshed", () -> {
            layout(list);
            return shows(list, "退货中");
        });

        // A login, posted as the login screens post it, reloads the list.
        String newest = applyReturn(orderNo);
        EventBusUtils.post(new BusEvent("login"));
        waitUntil("reloaded after login", () -> {
            list.scrollToPosition(0);
            layout(list);
            // The reload restarts at page one: 12 rows, with the newest return first.
            return rows(list) == 12 && shows(list.findViewHolderForAdapterPosition(0).itemView, newest);
        });

        // A turned-down request offers the customer-service page.
        clickInItem(list, 2, R.id.tv_rebuy);
        ReturnDetailFragment refused = waitShown(a, ReturnDetailFragment.class);
        waitUntil("refusal", () -> text(refused, R.id.tv_refuse_content).equals("商品已拆封"));
        click(refused, R.id.tv_contact_service);
        WebViewFragment web = waitShown(a, WebViewFragment.class);
        // The service link opens the server's chat page in the web view.
        assertEquals(server.url() + "/app/chat/chat_landing/", loadedUrl(web, R.id.webview));
    }

    // ---- helpers ----

    private static String applyJson(String orderNo, int count) {
        // Body for applying to return product 1101 of the order: type RE, reason "13", no images,
        // and the count sent as a string.
        return json("orderNo", orderNo, "productId", "1101", "memberId", SEED_MEMBER_ID, "applyType", "RE",
                "returnReason", "13", "returnComment", "有问题", "count", String.valueOf(count), "imageList", new ArrayList<>());
    }

    /** A return of one piece of product 1101 of the order; answers its number. */
    private static String applyReturn(String orderNo) {
        // Applies for one piece through the API and returns the new return number from its data.
        Map<String, Object> r = data("/v1/order-api/order/return/apply", applyJson(orderNo, 1));
        return (String) r.get("returnNo");
    }

    private static Map<String, Object> returnInfo(String orderNo, String returnNo) {
        // Reads one return of product 1101 through the query-string form of the info call.
        return data("/v1/order-api/order/return/info?memberId=" + SEED_MEMBER_ID + "&orderNo=" + orderNo
                + "&returnNo=" + returnNo + "&productId=1101");
    }

    /** The first page of product 1101's comments. */
    private static Map<String, Object> comments() {
        // Only the first page is read, so it holds the newest comment.
        return data("/v1/goods-api/product/comment/list", json("productId", "1101"));
    }

    private static String waitComment() {
        // The count comes back as a string.
        return data("/v1/order-api/order/wait/comment/count?memberId=" + SEED_MEMBER_ID);
    }

    /** The products of the order to evaluate, on its detail page opened from its tab. */
    private static RecyclerView orderGoods(MainActivity a) {
        // Row 1 of the to-evaluate list opens the order's detail page.
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickItem(toEvaluate, 1);
        OrderDetailsEvaluateFragment detail = waitShown(a, OrderDetailsEvaluateFragment.class);
        RecyclerView goods = detail.getView().findViewById(R.id.recy_details);
        // The adapter can be null until the detail loads; the single order line means one goods
        // row.
        waitUntil("order detail", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        return goods;
    }

    /** Opens the order tab from its entry on the me page, and returns its list. */
    private static RecyclerView ordersTab(MainActivity a, int entry, int tab) {
        // Opens the orders page from the given me-page entry.
        click(meTab(a), entry);
        MyOrdersFragment orders = waitShown(a, MyOrdersFragment.class);
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            // The tab is matched by its "status" argument, not by its position among the child
            // fragments.
            if (f instanceof OrdersFragment && f.getArguments().getInt("status") == tab) {
                return f.getView().findViewById(R.id.recy_orders);
            }
        }
        // Reached only if no child list with that status has been created yet.
        throw new AssertionError("no tab " + tab);
    }

    /** Taps the add-photo button and returns the paths as the picker does; answers the picker's intent. */
    private static Intent pick(Activity a, Fragment f, String... paths) {
        // Permissions are granted before each tap, so the picker opens without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(f, R.id.iv_add_images);
        // The started intent is returned so tests can read the picker's limits, such as
        // max_select_count.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // The paths go back under "select_result", in the order given.
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
        // Runs the result callback before the caller checks the page.
        idle();
        return picker;
    }
}
