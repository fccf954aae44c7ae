package com.galmelix.mall.aftersale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.dialog.ReturnReasonDialog;
import com.galmelix.mall.fragments.home.GoodsCommentsFragment;
import com.galmelix.mall.fragments.home.ProductDetailFragment;
import com.galmelix.mall.webview.WebViewFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import me.yokeyword.fragmentation.SupportActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Comments with photos, after-sale requests and the return records, as a user runs them. */
public class AfterSaleJobsTest extends MallTest {

    @Test
    public void commentWithPhotosShowsInProductCommentsAndLeavesToEvaluate() throws Exception {
        signIn();
        String orderNo = shippedOrder(1101, 1);
        MainActivity a = launch();
        RecyclerView toReceive = ordersTab(a, R.id.ll_toRecieve, 3);
        waitUntil("order listed", () -> rows(toReceive) == 3);
        clickInItem(toReceive, 2, R.id.tv_rebuy);
        confirm();
        waitUntil("received", () -> "70".equals(get("v1/order-api/order/detail?orderNo=" + orderNo + "&memberId="
                + SEED_MEMBER_ID).getAsJsonObject().get("status").getAsString()));
        a.onBackPressed();

        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickInItem(toEvaluate, 1, R.id.tv_evaluate);
        CommentCommitFragment comment = waitShown(a, CommentCommitFragment.class);
        ((RatingBar) comment.getView().findViewById(R.id.ratingBar)).setRating(4);
        type(comment, R.id.edt_comment, "坐着很舒服");
        File small = photo("small.png", 60);
        File big = photo("big.png", 600);
        pick(a, comment, small.getPath(), big.getPath());
        click(comment, R.id.tv_commit);
        waitUntil("comment sent", () -> ShadowToast.getTextOfLatestToast().contains("评价已提交"));
        waitUntil("left to evaluate", () -> rows(toEvaluate) == 0);

        JsonObject c = post("v1/goods-api/product/comment/list", "{\"productId\":\"1101\"}")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("坐着很舒服", c.get("commentDetail").getAsString());
        assertEquals(4, c.get("commentSatisfaction").getAsInt());
        String[] urls = c.get("commentImg").getAsString().split(",");
        assertEquals(2, urls.length);
        // The small photo is stored as it is, the big one as Luban's smaller JPEG.
        assertArrayEquals(Files.readAllBytes(small.toPath()), bytes(urls[0]));
        byte[] compressed = bytes(urls[1]);
        assertTrue(compressed.length < big.length());
        assertEquals((byte) 0xFF, compressed[0]);
        assertEquals((byte) 0xD8, compressed[1]);
        assertEquals("0", waitComment());

        ((SupportActivity) a).start(ProductDetailFragment.newInstance("1101"));
        ProductDetailFragment detail = waitShown(a, ProductDetailFragment.class);
        ((TabLayout) detail.getView().findViewById(R.id.tab_goods_detail)).getTabAt(2).select();
        GoodsCommentsFragment comments = waitShown(a, GoodsCommentsFragment.class);
        waitUntil("comment shown", () -> shows(comments.getView(), "坐着很舒服"));
    }

    @Test
    public void commentNeedsRatingAndTextAndTakesAtMostThreePhotos() throws Exception {
        signIn();
        receivedOrder(1101, 1);
        MainActivity a = launch();
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickInItem(toEvaluate, 1, R.id.tv_evaluate);
        CommentCommitFragment comment = waitShown(a, CommentCommitFragment.class);
        RatingBar rating = comment.getView().findViewById(R.id.ratingBar);

        rating.setRating(0);
        type(comment, R.id.edt_comment, "还行");
        click(comment, R.id.tv_commit);
        waitUntil("no rating refused", () -> "请选择满意度".equals(ShadowToast.getTextOfLatestToast()));
        rating.setRating(5);
        type(comment, R.id.edt_comment, "  ");
        click(comment, R.id.tv_commit);
        waitUntil("no text refused", () -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(comment, shown(a, CommentCommitFragment.class));
        assertEquals("1", waitComment());
        assertEquals(1, post("v1/goods-api/product/comment/list", "{\"productId\":\"1101\"}").get("total").getAsInt());

        String p = photo("p.png", 40).getPath();
        assertEquals(3, pick(a, comment, p, p).getIntExtra("max_select_count", 0));
        assertEquals(1, pick(a, comment, p).getIntExtra("max_select_count", 0));
        View add = comment.getView().findViewById(R.id.iv_add_images);
        assertEquals(View.GONE, add.getVisibility());
        RecyclerView images = comment.getView().findViewById(R.id.recy_Images);
        clickInItem(images, 0, R.id.iv_reduce);
        assertEquals(2, rows(images));
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(1, pick(a, comment, p).getIntExtra("max_select_count", 0));
    }

    @Test
    public void returnRequestWithReasonAndPhotoOpensTheRecords() throws Exception {
        signIn();
        String orderNo = receivedOrder(1101, 2);
        MainActivity a = launch();
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickItem(toEvaluate, 1);
        OrderDetailsEvaluateFragment detail = waitShown(a, OrderDetailsEvaluateFragment.class);
        RecyclerView goods = detail.getView().findViewById(R.id.recy_details);
        waitUntil("order detail", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        clickInItem(goods, 0, R.id.tv_rebuy);

        RequestAfterSaleFragment request = waitShown(a, RequestAfterSaleFragment.class);
        waitUntil("counts", () -> text(request, R.id.tv_reback_reason).equals("已收到货，需要退还已收到的商品")
                && text(request, R.id.tv_number).equals("购买数量x2"));
        click(request, R.id.ll_plus);
        click(request, R.id.tv_reback_reason);
        GoodsReplaceFragment form = waitShown(a, GoodsReplaceFragment.class);
        assertEquals("2", text(form, R.id.tv_reback_num));
        click(form, R.id.tv_repalce_reason);
        ReturnReasonDialog reasons = (ReturnReasonDialog) a.getSupportFragmentManager().findFragmentByTag("ChooseReturnReason");
        reasons.getView().findViewById(R.id.rl_column_2).performClick();
        idle();
        assertEquals("产品质量", text(form, R.id.tv_repalce_reason));
        type(form, R.id.edt_question_desc, "开机有异响");
        File photo = photo("noise.png", 50);
        pick(a, form, photo.getPath());
        click(form, R.id.ll_commit);

        BackGoodsListFragment records = waitShown(a, BackGoodsListFragment.class);
        RecyclerView list = records.getView().findViewById(R.id.back_goods_list);
        waitUntil("record listed", () -> rows(list) == 1);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject r = post("v1/order-api/order/return/list", "{\"memberId\":\"" + SEED_MEMBER_ID + "\"}")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        String returnNo = r.get("returnNo").getAsString();
        assertEquals(2, r.get("returnCount").getAsInt());
        assertEquals("NG", r.get("returnType").getAsString());
        layout(list);
        assertTrue(shows(list, returnNo));
        JsonObject info = returnInfo(orderNo, returnNo);
        assertEquals("13", info.get("returnReason").getAsString());
        assertEquals("开机有异响", info.get("returnComment").getAsString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes(info.get("picUrl").getAsString()));
    }

    @Test
    public void returnQuantityStaysWithinWhatWasBought() throws Exception {
        signIn();
        String orderNo = receivedOrder(1101, 2);
        applyReturn(orderNo);
        MainActivity a = launch();
        RecyclerView toEvaluate = ordersTab(a, R.id.ll_toEvulate, 4);
        waitUntil("to evaluate", () -> rows(toEvaluate) == 3);
        clickItem(toEvaluate, 1);
        OrderDetailsEvaluateFragment detail = waitShown(a, OrderDetailsEvaluateFragment.class);
        RecyclerView goods = detail.getView().findViewById(R.id.recy_details);
        waitUntil("order detail", () -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        clickInItem(goods, 0, R.id.tv_rebuy);
        RequestAfterSaleFragment request = waitShown(a, RequestAfterSaleFragment.class);
        waitUntil("counts", () -> text(request, R.id.tv_reback_reason).equals("已收到货，需要退还已收到的商品"));

        // One of the two is applied for already: the stepper stops at the one left.
        click(request, R.id.ll_plus);
        assertEquals("1", text(request, R.id.edt_count));
        assertEquals(a.getString(R.string.tips_disable_plus), ShadowToast.getTextOfLatestToast());
        Response refused = http.newCall(new Request.Builder().url(server.url() + "/v1/order-api/order/return/apply")
                .post(RequestBody.create(MediaType.parse("application/json"), applyJson(orderNo, 2))).build()).execute();
        JsonObject env = new Gson().fromJson(refused.body().string(), JsonObject.class);
        assertEquals(400, env.get("code").getAsInt());
        assertEquals("超出可申请售后的数量", env.get("msg").getAsString());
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
        String orderNo = receivedOrder(1101, 14);
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            nos.add(applyReturn(orderNo));
        }
        server.rejectReturn(nos.get(11), "商品已拆封");
        server.advanceReturn(nos.get(12));
        MainActivity a = launch();
        a.findViewById(R.id.tab_my).performClick();
        idle();
        click(waitShown(a, MyFragment.class), R.id.ll_toBack);
        BackGoodsListFragment records = waitShown(a, BackGoodsListFragment.class);
        RecyclerView list = records.getView().findViewById(R.id.back_goods_list);
        waitUntil("first page", () -> rows(list) == 12);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        waitUntil("second page", () -> rows(list) == 13);

        // At 20 the user sends the goods back: courier and tracking number, both needed.
        list.scrollToPosition(0);
        clickInItem(list, 0, R.id.tv_rebuy);
        ReturnDetailFragment detail = waitShown(a, ReturnDetailFragment.class);
        waitUntil("detail", () -> text(detail, R.id.back_address).equals("北京市朝阳区酒仙桥路10号 售后仓"));
        type(detail, R.id.logistics_name, "顺丰速运");
        click(detail, R.id.submit);
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        assertEquals(20, returnInfo(orderNo, nos.get(12)).get("returnStatus").getAsInt());
        type(detail, R.id.logistics_number, "SF1234567890");
        click(detail, R.id.submit);
        waitUntil("tracking sent", () -> returnInfo(orderNo, nos.get(12)).get("returnStatus").getAsInt() == 40);
        assertEquals("SF1234567890", returnInfo(orderNo, nos.get(12)).get("trackingNumber").getAsString());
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
            return rows(list) == 12 && shows(list.findViewHolderForAdapterPosition(0).itemView, newest);
        });

        // A turned-down request offers the customer-service page.
        clickInItem(list, 2, R.id.tv_rebuy);
        ReturnDetailFragment refused = waitShown(a, ReturnDetailFragment.class);
        waitUntil("refusal", () -> text(refused, R.id.tv_refuse_content).equals("商品已拆封"));
        click(refused, R.id.tv_contact_service);
        WebViewFragment web = waitShown(a, WebViewFragment.class);
        assertEquals(server.url() + "/app/chat/chat_landing/",
                shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    // ---- helpers ----

    private final OkHttpClient http = new OkHttpClient();

    /** An order of the seed member, paid and shipped (status 60). */
    private String shippedOrder(int productId, int count) {
        String no = post("v1/order-api/order/submit/quick", "{\"memberId\":\"" + SEED_MEMBER_ID + "\",\"addressId\":1,"
                + "\"comments\":\"\",\"productId\":\"" + productId + "\",\"buyCount\":" + count + ",\"orderChannel\":\"2\",\"invoiceType\":\"1\"}")
                .get("orderNo").getAsString();
        server.markPaid(no);
        server.shipOrder(no);
        return no;
    }

    /** An order of the seed member, paid, shipped and received (status 70). */
    private String receivedOrder(int productId, int count) {
        String no = shippedOrder(productId, count);
        post("v1/order-api/order/confirm/receive", "{\"orderId\":\"" + no + "\",\"memberId\":\"" + SEED_MEMBER_ID + "\"}");
        return no;
    }

    private static String applyJson(String orderNo, int count) {
        return "{\"orderNo\":\"" + orderNo + "\",\"productId\":\"1101\",\"memberId\":\"" + SEED_MEMBER_ID
                + "\",\"applyType\":\"RE\",\"returnReason\":\"13\",\"returnComment\":\"有问题\",\"count\":\"" + count
                + "\",\"imageList\":[]}";
    }

    /** A return of one piece of product 1101 of the order; answers its number. */
    private String applyReturn(String orderNo) {
        return post("v1/order-api/order/return/apply", applyJson(orderNo, 1)).get("returnNo").getAsString();
    }

    private JsonObject returnInfo(String orderNo, String returnNo) {
        return get("v1/order-api/order/return/info?memberId=" + SEED_MEMBER_ID + "&orderNo=" + orderNo
                + "&returnNo=" + returnNo + "&productId=1101").getAsJsonObject();
    }

    private String waitComment() {
        return get("v1/order-api/order/wait/comment/count?memberId=" + SEED_MEMBER_ID).getAsString();
    }

    /** Opens the order tab from its entry on the me page, and returns its list. */
    private RecyclerView ordersTab(MainActivity a, int entry, int tab) {
        a.findViewById(R.id.tab_my).performClick();
        idle();
        click(waitShown(a, MyFragment.class), entry);
        MyOrdersFragment orders = waitShown(a, MyOrdersFragment.class);
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (f instanceof OrdersFragment && f.getArguments().getInt("status") == tab) {
                return f.getView().findViewById(R.id.recy_orders);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Taps the positive button of the latest dialog. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A PNG of random pixels, side x side, in the app's files. */
    private static File photo(String name, int side) throws IOException {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                img.setRGB(x, y, r.nextInt(0xFFFFFF));
            }
        }
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Taps the add-photo button and returns the paths as the picker does; answers the picker's intent. */
    private static Intent pick(Activity a, Fragment f, String... paths) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(f, R.id.iv_add_images);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
        idle();
        return picker;
    }

    private JsonObject post(String path, String json) {
        JsonElement data = data(new Request.Builder().url(server.url() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build());
        return data == null ? null : data.getAsJsonObject();
    }

    private JsonElement get(String path) {
        return data(new Request.Builder().url(server.url() + "/" + path).build());
    }

    private JsonElement data(Request request) {
        try (Response r = http.newCall(request).execute()) {
            JsonObject env = new Gson().fromJson(r.body().string(), JsonObject.class);
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.get("data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private byte[] bytes(String url) throws IOException {
        try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            return r.body().bytes();
        }
    }
}
