/*
 * Robolectric end-to-end tests of the product flows reached from the store tab. They drive
 * MainActivity through the inherited launch, click, type and wait helpers against the shared
 * server. Most tests open a product with openProduct, which waits in waitLoaded until the name,
 * stock and selection texts are filled, then act on ProductDetailFragment2, its spec dialog
 * (fragment tag ChooseGoodsType) or its address dialog (tag ChooseAddress). Server state is
 * arranged before launch through signIn, data calls or server.delist, and read back afterwards
 * through favourite, cartLines and addresses. The expected prices, stock answers and gifts are
 * what the server's seed data yields.
 */
package com.galmelix.mall.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.AddressEditFragment;
import com.galmelix.mall.aftersale.SettingFragment;
import com.galmelix.mall.dialog.AddressChooseDialog;
import com.galmelix.mall.fragments.home.GiftDetailFragment;
import com.galmelix.mall.fragments.home.GoodsCommentsFragment;
import com.galmelix.mall.fragments.home.GoodsParamsFragment;
import com.galmelix.mall.fragments.home.ProductDetailFragment;
import com.galmelix.mall.fragments.home.ProductDetailFragment2;
import com.galmelix.mall.fragments.home.SearchFragment;
import com.galmelix.mall.fragments.home.OrderFillFragment;
import com.galmelix.mall.fragments.home.StoreFragment;
import com.galmelix.mall.fragments.login.LoginActivity;
import com.galmelix.mall.webview.WebViewFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Product jobs from the store tab: search, detail, spec, area and stock, favourites, cart, gifts, web pages. */
@SuppressWarnings("unchecked")
public class ProductJobsTest extends MallTest {

    @Test
    public void searchByHotWordAndKeywordOpensTheDetail() {
        MainActivity a = launch();
        // The search bar on the store tab opens SearchFragment.
        click(shown(a, StoreFragment.class), R.id.ll_search);
        SearchFragment search = waitShown(a, SearchFragment.class);
        ViewGroup tags = search.getView().findViewById(R.id.flyt_type);
        // Hot words load asynchronously, so the tag texts are read only once the flow layout has
        // children.
        waitUntil("hot words", () -> tags.getChildCount() > 0);
        // The hidden word (status "1") is left out.
        assertEquals(Arrays.asList("空气净化器", "按摩靠垫", "画框"), texts(tags));

        // Tapping the first hot word runs a search by that word. It yields 3 results and hides the
        // top_search block, which stays visible when a search finds nothing.
        tags.getChildAt(0).performClick();
        RecyclerView results = search.getView().findViewById(R.id.recy_search);
        waitUntil("tag results", () -> results.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, search.getView().findViewById(R.id.top_search).getVisibility());

        // The typed keyword narrows the results to the two products whose names contain it.
        type(search, R.id.edit_search, "靠垫");
        click(search, R.id.rl_search);
        waitUntil("keyword results", () -> results.getAdapter().getItemCount() == 2);
        // The list is laid out before shows() reads it, so rows exist for the fetched items.
        layout(results);
        assertTrue(shows(results, "按摩靠垫 M2"));
        assertTrue(shows(results, "¥429"));

        // The second result is the one opened. Its detail page must show the same name and price
        // as the result row.
        clickItem(results, 1);
        ProductDetailFragment2 page = waitLoaded(a);
        assertEquals("按摩靠垫 M2", text(page, R.id.tv_goods_name));
        assertEquals("¥429", text(page, R.id.tv_goods_price));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyNote() {
        MainActivity a = launch();
        click(shown(a, StoreFragment.class), R.id.ll_search);
        SearchFragment search = waitShown(a, SearchFragment.class);
        ViewGroup tags = search.getView().findViewById(R.id.flyt_type);
        // Waits for all three hot words, as in the other search test, so their load has finished
        // before the keyword search runs.
        waitUntil("hot words", () -> tags.getChildCount() == 3);
        type(search, R.id.edit_search, "手机");
        click(search, R.id.rl_search);
        View empty = search.getView().findViewById(R.id.rl_empty);
        waitUntil("empty note", () -> empty.getVisibility() == View.VISIBLE);
        // With no match, the adapter is empty, the empty note shows and the hot-word block stays
        // visible.
        assertEquals(0, ((RecyclerView) search.getView().findViewById(R.id.recy_search)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.getView().findViewById(R.id.top_search).getVisibility());
    }

    @Test
    public void detailShowsTheProductItsStockFavouriteWebPagesAndComments() {
        signIn();
        // Marks product 1001 as a favourite on the server before launch, so the page must read the
        // favourite state when it loads.
        data("/v1/goods-api/product/add/favorite?memberId=" + SEED_MEMBER_ID + "&productId=1001");
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);

        assertEquals("空气净化器 A1", text(page, R.id.tv_goods_name));
        assertEquals("¥1999", text(page, R.id.tv_goods_price));
        // The default selection is the first colour, the first edition and a count of 1. The text
        // is trimmed because it may carry padding.
        assertEquals("白色 标准版 1件", text(page, R.id.tv_selected_content).trim());
        waitUntil("gift", () -> texts(page.getView().findViewById(R.id.flyt_gift)).equals(Arrays.asList("替换滤网")));
        assertEquals("有货", text(page, R.id.tv_stock_status));
        // The address text is prefixed with its region, so only the ending is compared.
        assertTrue(text(page, R.id.tv_address_content).endsWith("朝阳区酒仙桥路10号"));
        Banner<?, ?> banner = page.getView().findViewById(R.id.goods_vp);
        // getRealCount counts the banner's own images (3 here), not the extra pages the banner
        // adds for looping.
        waitUntil("banner images", () -> banner.getRealCount() == 3);
        waitUntil("favourite state", () -> drawable(page, R.id.iv_collection) == R.drawable.ico_collection_selected);
        // Signed in, the page URL carries the session's st token. The guest tests below expect an
        // empty "st=".
        assertEquals(server.url() + "/wechat/goodDetail?productId=1001&st=test-token", loadedUrl(page, R.id.wv_goods_detail));

        ProductDetailFragment detail = shown(a, ProductDetailFragment.class);
        ViewPager pages = detail.getView().findViewById(R.id.vp_goods_detail);
        // Page 1 of the ViewPager holds the parameters and page 2 holds the comments. idle() lets
        // the pager create the child fragment before child() looks it up.
        pages.setCurrentItem(1);
        idle();
        GoodsParamsFragment params = child(detail, GoodsParamsFragment.class);
        assertEquals(server.url() + "/wechat/goodParameters?productId=1001&st=test-token", loadedUrl(params, R.id.wv_goods_params));

        pages.setCurrentItem(2);
        idle();
        GoodsCommentsFragment comments = child(detail, GoodsCommentsFragment.class);
        // Three comments with one good one give 1/3 = 33.3%, which shows as 33%.
        waitUntil("statistics", () -> text(comments, R.id.tv_comments_total_number).equals("共 3 条评论"));
        assertEquals("好评度 33%", text(comments, R.id.tv_percent_number));
        assertEquals("好评 1", text(comments, R.id.tv_comments_good));
        assertEquals("中评 1", text(comments, R.id.tv_comments_medium));
        assertEquals("差评 1", text(comments, R.id.tv_comments_bad));
        RecyclerView list = comments.getView().findViewById(R.id.rcyl_comments_list);
        waitUntil("all comments", () -> list.getAdapter().getItemCount() == 3);

        // Each filter tab reloads the list. listShows lays the list out on every poll so the new
        // rows can be read.
        click(comments, R.id.tv_comments_medium);
        waitUntil("medium comments", () -> list.getAdapter().getItemCount() == 1 && listShows(list, "还行，滤网有点贵。"));
        click(comments, R.id.tv_comments_bad);
        waitUntil("bad comments", () -> list.getAdapter().getItemCount() == 1 && listShows(list, "物流太慢。"));
        // The bad comment is shown under the anonymous name.
        assertTrue(shows(list, "匿名用户"));
        click(comments, R.id.tv_comments_good);
        waitUntil("good comments", () -> list.getAdapter().getItemCount() == 1 && listShows(list, "净化效果很好"));

        // The good comment's second photo opens the gallery there.
        RecyclerView album = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rcyl_comments_album);
        clickItem(album, 1);
        Dialog gallery = ShadowDialog.getLatestDialog();
        assertTrue(gallery.isShowing());
        // Clicking album item 1 opens the gallery dialog on photo 2 of 2.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.scale_image_count)).getText().toString());

        // The all tab brings the list back to three comments.
        click(comments, R.id.tv_comments_all);
        waitUntil("all comments again", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void chosenSpecAndQuantityShowOnTheDetailAndMoreThanTheAreaHasIsRefused() {
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        View v = specDialog(page);
        // The dialog opens on the default spec at its price.
        assertEquals("¥1999", textOf(v, R.id.tv_price));

        // 高配版 is product 1002: Chaoyang (the guest's area) holds 2 of it.
        tap(v, "高配版");
        // The price change confirms that the dialog has switched to product 1002.
        waitUntil("spec price", () -> textOf(v, R.id.tv_price).equals("¥2599"));
        // The stock check of the new spec (it sets the stepper's buttons) comes on its own.
        settle();
        assertEquals("白色高配版", textOf(v, R.id.tv_serial_No));
        // The first plus makes 2, which the area holds. The second plus is refused with a toast:
        // the count stays 2 and plus is made unclickable.
        v.findViewById(R.id.iv_plus).performClick();
        waitUntil("count 2", () -> textOf(v, R.id.tv_num).equals("2"));
        v.findViewById(R.id.iv_plus).performClick();
        waitUntil("refusal", () -> "已达到最大数量".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", textOf(v, R.id.tv_num));
        assertFalse(v.findViewById(R.id.iv_plus).isClickable());

        // Confirming carries the spec and the count back to the detail's price and selection text.
        v.findViewById(R.id.tv_confirm).performClick();
        waitUntil("detail follows", () -> text(page, R.id.tv_goods_price).equals("¥2599")
                && text(page, R.id.tv_selected_content).trim().equals("白色 高配版 2件"));
        // Of its two gifts, the area has only one for two pieces.
        waitUntil("gifts for 2", () -> texts(page.getView().findViewById(R.id.flyt_gift)).equals(Arrays.asList("替换滤网")));
        settle(); // the stock for the new choice
        assertEquals("有货", text(page, R.id.tv_stock_status));
        // Not signed in, so the st value in the detail URL is empty, and the URL now names product
        // 1002.
        assertEquals(server.url() + "/wechat/goodDetail?productId=1002&st=", loadedUrl(page, R.id.wv_goods_detail));
    }

    @Test
    public void chosenSavedAddressMovesTheStockToItsArea() {
        signIn();
        // Adds a second saved address, in Pudong, next to the default one in Chaoyang.
        addSecondAddress();
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        waitUntil("default address", () -> text(page, R.id.tv_address_content).endsWith("朝阳区酒仙桥路10号"));
        assertEquals("有货", text(page, R.id.tv_stock_status));

        click(page, R.id.rl_address_column);
        // The address dialog is found through its fragment tag in the page's child fragment
        // manager.
        AddressChooseDialog dialog = (AddressChooseDialog) page.getChildFragmentManager().findFragmentByTag("ChooseAddress");
        RecyclerView list = dialog.getView().findViewById(R.id.recy_address_list);
        waitUntil("addresses", () -> list.getAdapter().getItemCount() == 2);
        layout(list);
        // The list order is not assumed. The Pudong row is found by its text, and 1 - pudong below
        // picks the other row.
        int pudong = shows(list.findViewHolderForAdapterPosition(0).itemView, "浦东新区") ? 0 : 1;
        clickItem(list, pudong);

        // 1001 has none in Pudong.
        waitUntil("stock in Pudong", () -> text(page, R.id.tv_stock_status).equals("无货"));
        assertTrue(text(page, R.id.tv_address_content).endsWith("浦东新区世纪大道1号"));
        assertEquals("所选地区暂时无货，非常抱歉", text(page, R.id.tv_no_stock_tips));
        // With no stock, the no-stock tip shows and add-to-cart stops taking clicks.
        assertFalse(page.getView().findViewById(R.id.ll_add_cart).isClickable());

        // The gifts follow the area too: two 高配版 get both in Pudong, only the filter in Chaoyang.
        View v = specDialog(page);
        // Chooses two pieces of 1002 so that the gift list depends on the area.
        tap(v, "高配版");
        settle();
        v.findViewById(R.id.iv_plus).performClick();
        waitUntil("count 2", () -> textOf(v, R.id.tv_num).equals("2"));
        v.findViewById(R.id.tv_confirm).performClick();
        waitUntil("gifts in Pudong", () -> texts(page.getView().findViewById(R.id.flyt_gift)).equals(Arrays.asList("替换滤网", "车载香薰")));
        click(page, R.id.rl_address_column);
        RecyclerView again = ((AddressChooseDialog) page.getChildFragmentManager().findFragmentByTag("ChooseAddress"))
                .getView().findViewById(R.id.recy_address_list);
        waitUntil("addresses", () -> again.getAdapter().getItemCount() == 2);
        // Picks the Chaoyang row again and waits for the gift list to drop back to one item.
        clickItem(again, 1 - pudong);
        waitUntil("gifts in Chaoyang", () -> texts(page.getView().findViewById(R.id.flyt_gift)).equals(Arrays.asList("替换滤网")));
    }

    @Test
    public void specDialogConfirmsOnlyAProductTheServerOffers() {
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        View v = specDialog(page);
        // Lets the first stock check of the default spec finish before the stepper is tapped.
        settle();
        // Two quick taps on plus both ask whether 2 are there: the count goes to 2, not 3.
        v.findViewById(R.id.iv_plus).performClick();
        v.findViewById(R.id.iv_plus).performClick();
        settle();
        // A count of 2, not 3, shows that the second tap did not add on top of the first.
        assertEquals("2", textOf(v, R.id.tv_num));

        // No product is 黑色 高配版.
        tap(v, "高配版");
        settle();
        tap(v, "黑色");
        settle();
        // The spec pair has no product, so confirm is disabled.
        assertFalse(v.findViewById(R.id.tv_confirm).isClickable());

        // 黑色 标准版 goes off the market while the dialog is open.
        server.delist(1003);
        tap(v, "标准版");
        waitUntil("delisted", () -> "此商品已下架，请选择其它商品".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(v.findViewById(R.id.tv_confirm).isClickable());
        // The count reads 1 here, not the 2 reached earlier, and confirm stays disabled.
        assertEquals("1", textOf(v, R.id.tv_num));
    }

    @Test
    public void firstAddressAddedFromTheDetailSetsTheArea() {
        signIn();
        // Deletes the member's saved address before launch, so the detail shows only the region
        // and the create link.
        data("/v1/member-api/member/address/delById?memberAddrId=1");
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        assertEquals("北京市朝阳区", text(page, R.id.tv_address_content));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.tv_address_create).getVisibility());

        click(page, R.id.tv_address_create);
        AddressEditFragment edit = waitShown(a, AddressEditFragment.class);
        type(edit, R.id.address_add_name, "王五");
        type(edit, R.id.address_add_phone, "13700000000");
        type(edit, R.id.address_add_content, "丰台路8号");
        click(edit, R.id.address_add_city_ll);
        // Only the district is chosen; the province and city arguments are null.
        pickArea(null, null, "丰台区");
        click(edit, R.id.address_add_btn);
        // Answers the confirmation shown after saving.
        confirm();

        // Back on the detail: the new address is the area, and 1001 has none in Fengtai.
        waitUntil("new address", () -> text(page, R.id.tv_address_content).endsWith("丰台区丰台路8号"));
        waitUntil("stock in Fengtai", () -> text(page, R.id.tv_stock_status).equals("无货"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_address_create).getVisibility());
        // The server holds exactly the one new address, with the district code from the picker and
        // the typed receiver.
        List<Map<String, Object>> saved = addresses();
        assertEquals(1, saved.size());
        assertEquals("110106", saved.get(0).get("districtCode"));
        assertEquals("王五", saved.get(0).get("receiver"));
    }

    @Test
    public void favouriteAndUnfavourite() {
        signIn();
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        click(page, R.id.ll_collect);
        waitUntil("favourite", () -> drawable(page, R.id.iv_collection) == R.drawable.ico_collection_selected);
        // The icon change is matched by the server's own favourite check, which reads TRUE.
        assertEquals(Boolean.TRUE, favourite(1001));

        click(page, R.id.ll_collect);
        waitUntil("unfavourite", () -> drawable(page, R.id.iv_collection) == R.drawable.ico_collection);
        assertEquals(Boolean.FALSE, favourite(1001));
    }

    @Test
    public void guestFavouriteTapOpensLogin() {
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        click(page, R.id.ll_collect);
        // A guest's tap starts LoginActivity instead of favouriting, and the icon stays
        // unselected.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(R.drawable.ico_collection, drawable(page, R.id.iv_collection));
    }

    @Test
    public void addToCartUpdatesTheBadgeAndBuyNowOpensTheOrder() {
        signIn();
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        // An empty cart hides the badge.
        assertEquals(View.GONE, page.getView().findViewById(R.id.tv_cart_count_2).getVisibility());
        click(page, R.id.ll_add_cart);
        // Adding with the default count of 1 sets the badge to 1.
        waitUntil("badge 1", () -> text(page, R.id.tv_cart_count_2).equals("1"));

        View v = specDialog(page);
        v.findViewById(R.id.iv_plus).performClick();
        waitUntil("count 2", () -> textOf(v, R.id.tv_num).equals("2"));
        v.findViewById(R.id.tv_confirm).performClick();
        waitUntil("2 chosen", () -> text(page, R.id.tv_selected_content).endsWith(" 2件"));
        click(page, R.id.ll_add_cart);
        // Adding 2 more makes 1 + 2 = 3. The server keeps a single line for product 1001 with
        // count 3. The JSON numbers come back as doubles.
        waitUntil("badge 3", () -> text(page, R.id.tv_cart_count_2).equals("3"));
        List<Map<String, Object>> cart = cartLines();
        assertEquals(1, cart.size());
        assertEquals(1001.0, cart.get(0).get("productId"));
        assertEquals(3.0, cart.get(0).get("count"));

        // Buy now orders the chosen count of 2, not the cart's 3.
        click(page, R.id.ll_instant_buy);
        OrderFillFragment order = waitShown(a, OrderFillFragment.class);
        waitUntil("order goods", () -> shows(order.getView(), "数量X2"));
        assertTrue(shows(order.getView(), "空气净化器 A1"));
    }

    @Test
    public void giftTagOpensTheGiftDetail() {
        MainActivity a = launch();
        ProductDetailFragment2 page = openProduct(a, 1);
        ViewGroup gifts = page.getView().findViewById(R.id.flyt_gift);
        waitUntil("gift", () -> gifts.getChildCount() > 0);
        // The first gift tag opens that gift's own detail page.
        gifts.getChildAt(0).performClick();
        idle();
        GiftDetailFragment gift = waitShown(a, GiftDetailFragment.class);
        waitUntil("gift", () -> text(gift, R.id.tv_goods_name).equals("替换滤网"));
        assertEquals("赠品", text(gift, R.id.tv_goods_price));
        // The gift's page shows 赠品 as its price and loads the detail URL of product 2001 with an
        // empty token.
        assertEquals(server.url() + "/wechat/goodDetail?productId=2001&st=", loadedUrl(gift, R.id.wv_goods_detail));
    }

    @Test
    public void webPagesOpenTheStandInsPages() {
        // (Flag 4, a given URL, is the store's web banner: HomeJobsTest; the customer service page,
        // title and URL: MemberJobsTest.)
        MainActivity a = launch();
        click(meTab(a), R.id.my_setting);
        SettingFragment settings = waitShown(a, SettingFragment.class);
        // The two arrays run in parallel. Each pages entry gives the expected toolbar title, the
        // URL path and the HTML title served at that path.
        int[] rows = {R.id.setting_shop_guide, R.id.setting_user_agreement, R.id.setting_about};
        String[][] pages = {{"购物指南", "/wechat/buyGuide", "购买指南"}, {"用户协议", "/wechat/moreInfo?type=1", "用户协议"},
                {"关于我们", "/wechat/moreInfo?type=0", "关于我们"}};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // The page is closed after its checks, so the settings list is showing again for the
            // next row's click.
            back(assertPage(waitShown(a, WebViewFragment.class), pages[i][0], pages[i][1]));
            // Fetches the same path directly from the server and checks the HTML title of the
            // served page.
            assertTrue(serverGet(pages[i][1]).contains("<title>" + pages[i][2] + "</title>"));
        }
    }

    // ---- helpers ----

    private static Fragment assertPage(Fragment web, String title, String path) {
        assertEquals(title, pageTitle(web));
        assertEquals(server.url() + path, loadedUrl(web, R.id.webview));
        // Returns the fragment so the caller can pass it straight on to back().
        return web;
    }

    /** Taps the toolbar's back arrow. */
    private static void back(Fragment f) {
        // The toolbar's first ImageButton is taken as its navigation arrow.
        all(f.getView().findViewById(R.id.toolbar), ImageButton.class).get(0).performClick();
        idle();
    }

    private static Object favourite(long productId) {
        // Asks the server whether the seed member has favourited the product. The tests compare
        // the answer with Boolean.TRUE or Boolean.FALSE.
        return data("/v1/goods-api/product/check/favorite?memberId=" + SEED_MEMBER_ID + "&productId=" + productId);
    }

    private static boolean listShows(RecyclerView list, String text) {
        // The list is laid out first so rows created by adapter changes can be searched.
        layout(list);
        return shows(list, text);
    }

    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the product at that row of the store tab's list and waits for its page to load. */
    private ProductDetailFragment2 openProduct(MainActivity a, int row) {
        StoreFragment store = shown(a, StoreFragment.class);
        RecyclerView rows = store.getView().findViewById(R.id.recy_shopping);
        // Waits until the list has more than row items, so the position passed to clickItem
        // exists.
        waitUntil("store rows", () -> rows.getAdapter().getItemCount() > row);
        clickItem(rows, row);
        return waitLoaded(a);
    }

    private static ProductDetailFragment2 waitLoaded(MainActivity a) {
        ProductDetailFragment2 page = waitShown(a, ProductDetailFragment2.class);
        // Loaded means the name, stock and selection texts are all non-empty. settle() then lets
        // any request still running finish.
        waitUntil("product loaded", () -> !text(page, R.id.tv_goods_name).isEmpty()
                && !text(page, R.id.tv_stock_status).isEmpty() && !text(page, R.id.tv_selected_content).isEmpty());
        settle();
        return page;
    }

    private static View specDialog(ProductDetailFragment2 page) {
        click(page, R.id.rl_choose_type_column);
        // The spec dialog is found through its fragment tag in the page's child fragment manager.
        View v = page.getChildFragmentManager().findFragmentByTag("ChooseGoodsType").getView();
        // The dialog counts as ready once its price text starts with ¥.
        waitUntil("spec dialog", () -> textOf(v, R.id.tv_price).startsWith("¥"));
        return v;
    }

    private static <F extends Fragment> F child(Fragment parent, Class<F> type) {
        // Returns the first child fragment of that type. If none is found it fails with an
        // AssertionError naming the type and the parent.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in " + parent);
    }

    private static List<String> texts(ViewGroup g) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Every child is cast to TextView, so a child of another kind throws
            // ClassCastException.
            r.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return r;
    }

    private static int drawable(Fragment f, int id) {
        // The shadow records the resource id the drawable was created from, which the tests
        // compare with R.drawable ids.
        return shadowOf(((ImageView) f.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
