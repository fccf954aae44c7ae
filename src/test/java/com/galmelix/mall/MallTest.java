package com.galmelix.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmelix.mall.aftersale.MyFragment;
import com.google.gson.Gson;
import com.vellanor.common.bean.User;
import com.vellanor.common.net.common.IdeaApi;
import com.vellanor.common.utils.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mallserver.MallServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the job tests: one mall server stand-in per JVM, reset to its seed before each test, that the app
 * reaches through the mall.server setting; the app is started from its launcher and driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTest {

    /** The seed's member (stubs/mallserver/seed.json). */
    protected static final String SEED_PHONE = "13800000000";
    /**
     * These values must match the seed the server resets to.
     */
    protected static final String SEED_PASSWORD = "abc12345";
    protected static final String SEED_MEMBER_ID = "10001";

    /**
     * Static, so one server serves every test class in the JVM.
     */
    protected static MallServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        if (server == null) {
            // Port 0 lets the server pick a free port. The property is set once, and the URL stays
            // the same for the JVM.
            server = MallServer.start(0);
            System.setProperty("mall.server", server.url());
        }
        // Resetting before each test means no test sees the carts, orders or addresses another
        // test left.
        server.reset();
    }

    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) {
            // Activities the app already finished are skipped, since they can't be destroyed
            // twice.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // Lets the destroy callbacks posted to the main thread run before ARouter is torn down.
        idle();
        // ARouter keeps the first Application it was started with; each test has its own.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }

    /** Starts the launcher Activity, as a user does. */
    protected MainActivity launch() {
        return start(MainActivity.class);
    }

    protected <A extends Activity> A start(Class<A> activity) {
        return start(activity, null);
    }

    /** Starts the Activity with that intent (as the app asked for it); it is closed after the test. */
    protected <A extends Activity> A start(Class<A> activity, Intent intent) {
        // setup() runs create, start, resume and makes the window visible.
        ActivityController<A> c = Robolectric.buildActivity(activity, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Signs the seed member in, as a finished login leaves it. */
    protected void signIn() {
        // Stored locally only. No login call reaches the server.
        User user = new User();
        user.setMemberId(SEED_MEMBER_ID);
        user.setPhone(SEED_PHONE);
        user.setToken("test-token");
        UserManager.saveUser(user);
    }

    /** Runs what is due on the main thread, a frame's worth of time on. */
    protected static void idle() {
        // Advances the paused main looper's clock by 20 ms, so tasks posted with delays up to that
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main thread and the app's background work (server calls) run until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall clock, since server calls run on real threads outside the looper.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Gives the app's real background threads time to run between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no server call of the app is in flight, and lets their answers reach the screens. */
    protected static void settle() {
        // Calls start a moment after the screens ask for them, so none may run for a few rounds in a row.
        int[] quiet = {0};
        waitUntil("server calls", () -> {
            // Any running call resets the count. Five quiet rounds in a row means at least 100 ms
            // of sleep with nothing in flight. Only calls on IdeaApi's client are seen.
            quiet[0] = IdeaApi.getOkHttpClient().dispatcher().runningCallsCount() == 0 ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** The fragment of that class that is shown on top of the Activity's (or its tabs') stacks. */
    protected static <F extends Fragment> F shown(FragmentActivity activity, Class<F> type) {
        F f = find(activity.getSupportFragmentManager(), type);
        // Does not wait, and fails at once if the fragment isn't resumed yet.
        assertNotNull(type.getSimpleName() + " is not shown", f);
        return f;
    }

    /** Waits until a fragment of that class is shown, and returns it. */
    protected static <F extends Fragment> F waitShown(FragmentActivity activity, Class<F> type) {
        waitUntil(type.getSimpleName() + " shown", () -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            // A hidden or viewless fragment is skipped with all its children, so a hidden tab's
            // fragments never match.
            if (!f.isAdded() || f.isHidden() || f.getView() == null) {
                continue;
            }
            // A matching fragment that isn't resumed is not returned, but its children are still
            // searched. The first match in depth-first order wins.
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            F child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view with that id in the fragment. */
    protected static void click(Fragment f, int id) {
        View v = f.getView().findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    protected static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
        idle();
    }

    protected static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Taps the list item at that position (after laying the list out). */
    protected static void clickItem(RecyclerView list, int position) {
        // RecyclerView creates holders only on layout. A position laid out beyond the 1920 px
        // height has no holder and fails.
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        holder.itemView.performClick();
        idle();
    }

    /** Taps the view with that id inside the list item at that position. */
    protected static void clickInItem(RecyclerView list, int position, int id) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        holder.itemView.findViewById(id).performClick();
        idle();
    }

    protected static void layout(View v) {
        View root = v.getRootView();
        // Measures the whole window as an exact 1080×1920 portrait screen, starting from the root.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Whether any TextView under the view shows that text. */
    protected static boolean shows(View v, String text) {
        // Only visible views count, and a non-visible group hides its whole subtree. The text need
        // only be contained.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the me tab of the main screen. */
    protected static MyFragment meTab(MainActivity activity) {
        activity.findViewById(R.id.tab_my).performClick();
        idle();
        return waitShown(activity, MyFragment.class);
    }

    /** The views of that class under root (itself included), in layout order. */
    protected static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        // Depth-first, with a parent before its children, which gives layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** Taps the first view under root whose text starts with that text. */
    protected static void tap(View root, String text) {
        for (TextView v : all(root, TextView.class)) {
            // A prefix match, and the first in layout order wins.
            if (v.getText().toString().startsWith(text)) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The rows a list's adapter holds (without the empty view, headers or footers). */
    protected static int rows(RecyclerView list) {
        // Assumes the list uses a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The address the web view with that id last loaded. */
    protected static String loadedUrl(Fragment f, int webView) {
        return shadowOf((WebView) f.getView().findViewById(webView)).getLastLoadedUrl();
    }

    /** The title of a web page's toolbar (null when it has none). */
    protected static String pageTitle(Fragment web) {
        CharSequence title = ((Toolbar) web.getView().findViewById(R.id.toolbar)).getTitle();
        return title == null ? null : title.toString();
    }

    /** Answers the latest alert dialog with its positive button; returns the question it asked. */
    protected static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        // The message is read before the click, since the click dismisses the dialog.
        CharSequence question = shadowOf(dialog).getMessage();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return question == null ? null : question.toString();
    }

    /**
     * In the open area picker, turns each column to the name given for it (province, city, district;
     * null leaves a column), as a user's scroll does, and confirms.
     */
    protected static void pickArea(String... names) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> columns = all(picker, NumberPicker.class);
        // Columns are matched to names by their order in the layout. More names than columns
        // throws.
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                // The match must be exact, and the column must have displayed values set.
                int index = Arrays.asList(columns.get(i).getDisplayedValues()).indexOf(names[i]);
                assertTrue(names[i], index >= 0);
                // With notify true, the value-change listener fires as a scroll does. The public
                // setValue does not notify.
                ReflectionHelpers.callInstanceMethod(columns.get(i), "setValueInternal",
                        ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
            }
        }
        // The picker's confirm button is found by its label.
        tap(picker, "确定");
    }

    /** A PNG of random pixels, side x side, in the app's files. */
    protected static File photo(String name, int side) throws IOException {
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        // Seeded with side, so the same size gives the same pixels on every run. Values run 0 to
        // 0xFFFFFE.
        Random r = new Random(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                img.setRGB(x, y, r.nextInt(0xFFFFFF));
            }
        }
        // An existing file of that name is overwritten.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    // ---- the server stand-in, called by the test as the app calls it ----

    private static final OkHttpClient HTTP = new OkHttpClient();

    private static Response fetch(String url, String[] json) throws IOException {
        Request.Builder r = new Request.Builder().url(url);
        // Only the first JSON string is sent, as a POST. With none, the request is a GET.
        if (json.length > 0) {
            r.post(RequestBody.create(MediaType.parse("application/json"), json[0]));
        }
        return HTTP.newCall(r.build()).execute();
    }

    /** The body of the server's answer to a GET of that path (a web page, or an envelope as text). */
    protected static String serverGet(String path) {
        // The status is not checked, so an error page's body is returned as well.
        try (Response r = fetch(server.url() + path, new String[0])) {
            return r.body().string();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The bytes stored at that address, which must be there. */
    protected static byte[] bytes(String url) {
        try (Response r = fetch(url, new String[0])) {
            assertEquals(url, 200, r.code());
            return r.body().bytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The server's answer envelope (code, msg, data) to a GET of that path, or a POST of the JSON given. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> call(String path, String... json) {
        try (Response r = fetch(server.url() + path, json)) {
            // Gson reads every JSON number as a Double, and objects as maps.
            return new Gson().fromJson(r.body().string(), Map.class);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The data of the server's answer, as call() makes it; the call must succeed. */
    @SuppressWarnings("unchecked")
    protected static <T> T data(String path, String... json) {
        Map<String, Object> envelope = call(path, json);
        // 200.0 because the code arrives as a Double. A failure message shows the whole envelope.
        assertEquals(path + ": " + envelope, 200.0, envelope.get("code"));
        // Unchecked, so a wrong T fails only where the result is used.
        return (T) envelope.get("data");
    }

    /** A JSON object of those names and values. */
    protected static String json(Object... pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        // Pairs are names then values, and an odd count throws. json("a", 1, "b", "x") gives
        // {"a":1,"b":"x"}, in argument order.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new Gson().toJson(map);
    }

    /** The items of a list answer: the list itself, or the list of a page. */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> items(Object data) {
        // A paged answer carries its rows under "list". A map without one gives null.
        return (List<Map<String, Object>>) (data instanceof Map ? ((Map<?, ?>) data).get("list") : data);
    }

    // ---- the seed member's things on the server ----

    /** Puts a product in the seed member's cart, as another device does. */
    protected static void addToCart(long productId, int quantity) {
        data("/v1/goods-api/shopping/cart/add?memberId=" + SEED_MEMBER_ID + "&productId=" + productId
                + "&quantity=" + quantity);
    }

    protected static List<Map<String, Object>> cartLines() {
        return items(data("/v1/goods-api/shopping/cart/list?memberId=" + SEED_MEMBER_ID));
    }

    protected static List<Map<String, Object>> addresses() {
        return items(data("/v1/member-api/member/address/get?memberId=" + SEED_MEMBER_ID));
    }

    /** Gives the seed member a second address: 李四, 上海市浦东新区 (310115) 世纪大道1号. */
    protected static void addSecondAddress() {
        data("/v1/member-api/member/address/save", json("memberId", SEED_MEMBER_ID, "receiver", "李四",
                "phone", "13900000001", "provinceCode", "310000", "cityCode", "310100", "districtCode", "310115",
                "address", "世纪大道1号", "postalCode", "200120"));
    }

    /**
     * A buy-now order of the seed member to the seed address, unpaid (status 10); answers its number.
     * Invoice type "1" is none, "4" electronic.
     */
    protected static String placeOrder(String productId, int count, String invoiceType) {
        // Assumes the seed address has id 1.
        Map<String, Object> order = data("/v1/order-api/order/submit/quick", json("memberId", SEED_MEMBER_ID,
                "productId", productId, "buyCount", count, "addressId", 1, "invoiceType", invoiceType,
                "invoiceTitle", "个人", "invoiceReceiveEmial", "a@b.cn"));
        return (String) order.get("orderNo");
    }

    /** The order, paid (status 20). */
    protected static String paid(String orderNo) {
        server.markPaid(orderNo);
        return orderNo;
    }

    /** The order, paid and shipped (status 60). */
    protected static String shipped(String orderNo) {
        // Each step runs the one before, so shipping also pays.
        server.shipOrder(paid(orderNo));
        return orderNo;
    }

    /** The order, paid, shipped and received (status 70). */
    protected static String received(String orderNo) {
        // Goes through the same endpoint the app's receive action calls, after shipping.
        data("/v1/order-api/order/confirm/receive", json("orderId", shipped(orderNo), "memberId", SEED_MEMBER_ID));
        return orderNo;
    }

    protected static Map<String, Object> orderDetail(String orderNo) {
        return data("/v1/order-api/order/detail?memberId=" + SEED_MEMBER_ID + "&orderNo=" + orderNo);
    }
}
