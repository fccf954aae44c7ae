/*
 * Runs the member's jobs from the me tab under Robolectric: each test signs in the seed member,
 * calls launch(), navigates by taps and typing, and checks both the screen and the server's stored
 * data through direct API calls. The avatar test runs the image selector activity itself, backed
 * by the Gallery content provider, which the test registers under the "media" authority so the
 * selector's image query returns one chosen file. Password tests judge success by logging in
 * through the API with the password RSA-encrypted under the server's public key. The helpers at
 * the end wrap these API reads and the navigation to the password pages.
 */
package com.galmelix.mall.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MainFragment;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.fragments.home.ProductDetailFragment;
import com.galmelix.mall.webview.WebViewFragment;
import com.google.android.material.tabs.TabLayout;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

/** The member's jobs from the me tab: profile, addresses, coupons, favourites, messages, settings, passwords. */
public class MemberJobsTest extends MallTest {

    @Test
    public void meTabShowsProfileAndUnreadCountAndOpensCustomerService() {
        signIn();
        MainActivity activity = launch();
        MyFragment me = meTab(activity);

        waitUntil("profile", () -> text(me, R.id.my_name).equals("种子用户"));
        waitUntil("unread badge", () -> me.getView().findViewById(R.id.tv_messageNum).getVisibility() == View.VISIBLE);
        // The seed member's two coupons each left a message.
        assertEquals("2", unread());
        assertEquals("2", text(me, R.id.tv_messageNum));

        click(me, R.id.my_customer_Service);
        WebViewFragment web = waitShown(activity, WebViewFragment.class);
        assertEquals(server.url() + "/app/chat/chat_landing/", loadedUrl(web, R.id.webview));
        // The page title comes from the web view fragment, not from the page.
        assertEquals("客服中心", pageTitle(web));
    }

    @Test
    public void editProfileSavesAvatarNicknameBirthdayAndGender() throws Exception {
        signIn();
        MainActivity activity = launch();
        MyFragment me = meTab(activity);
        waitUntil("profile", () -> text(me, R.id.my_name).equals("种子用户"));
        click(me, R.id.my_head);
        UpdateMemberInfoFragment edit = waitShown(activity, UpdateMemberInfoFragment.class);
        assertEquals("种子用户", text(edit, R.id.member_name_tv));
        // The form opens filled with the seed member's profile.
        assertEquals("1990-01-01", text(edit, R.id.member_birthday_tv));

        // Avatar: the picker lists the gallery's images; the member ticks one.
        File avatar = photo("avatar.png", 16);
        // Set before the provider is registered, because every query reads this static path.
        Gallery.path = avatar.getPath();
        // Registering under "media" routes the selector's media-store queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(edit, R.id.member_head);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Starts the selector with the very intent the edit page launched, so it gets the same
        // options.
        ImageSelectorActivity selector = start(ImageSelectorActivity.class, pick);
        // Ticks row 0 of the first list in the selector's window.
        all(selector.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
        tap(selector.getWindow().getDecorView(), "确定");
        // Hands the selector's own result code and intent back to the edit page.
        shadowOf(activity).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();

        // Nickname on its own page.
        click(edit, R.id.member_name);
        InputNameFragment input = waitShown(activity, InputNameFragment.class);
        type(input, R.id.edt_name, "新昵称");
        click(input, R.id.btn_save);
        waitShown(activity, UpdateMemberInfoFragment.class);
        assertEquals("新昵称", text(edit, R.id.member_name_tv));

        // Birthday through the date picker, gender from the list.
        click(edit, R.id.member_birthday);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // DatePicker months count from 0, so month 4 is May and the field reads 1995-05-20.
        all(picker, DatePicker.class).get(0).updateDate(1995, 4, 20);
        tap(picker, "确定");
        assertEquals("1995-05-20", text(edit, R.id.member_birthday_tv));
        click(edit, R.id.member_sex);
        // Item 1 of the gender list is shown as 女 and saved as gender "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("女", text(edit, R.id.member_sex_tv));

        click(edit, R.id.member_save);
        // Waits on the nickname because the save runs after the avatar upload.
        waitUntil("saved", () -> "新昵称".equals(memberInfo().get("nickName")));
        Map<String, Object> info = memberInfo();
        assertEquals("1995-05-20", info.get("birth"));
        assertEquals("2", info.get("gender"));
        // The avatar went to the object storage and the member points at it.
        String headUrl = (String) info.get("headUrl");
        // The avatar went to the object-storage path on the test server.
        assertTrue(headUrl, headUrl.startsWith(server.url() + "/mall-img/mall/img/"));
        // The small avatar is stored unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(avatar.toPath()), bytes(headUrl)));
        // The me tab shows the change.
        waitUntil("me tab refreshed", () -> text(me, R.id.my_name).equals("新昵称"));
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        signIn();
        MainActivity activity = launch();
        MyFragment me = meTab(activity);
        click(me, R.id.my_address);
        AddressListFragment list = waitShown(activity, AddressListFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.address_list);
        // The seed member starts with one address.
        waitUntil("seed address", () -> rows.getAdapter().getItemCount() == 1);

        click(list, R.id.member_add);
        AddressEditFragment add = waitShown(activity, AddressEditFragment.class);
        type(add, R.id.address_add_name, "李四");
        type(add, R.id.address_add_phone, "13900001111");
        click(add, R.id.address_add_city_ll);
        // The middle level is left null, and the shown text then includes 市辖区 between province and
        // district.
        pickArea("上海市", null, "浦东新区");
        assertEquals("上海市市辖区浦东新区", text(add, R.id.address_add_city));
        type(add, R.id.address_add_content, "世纪大道8号");
        click(add, R.id.address_add_btn);
        // Saving asks for confirmation first.
        confirm();
        waitShown(activity, AddressListFragment.class);
        waitUntil("two rows", () -> rows.getAdapter().getItemCount() == 2);
        // The added address comes second, after the seed one.
        Map<String, Object> added = addresses().get(1);
        assertEquals("李四", added.get("receiver"));
        assertEquals("310115", added.get("districtCode"));
        assertEquals("世纪大道8号", added.get("address"));
        layout(rows);
        assertTrue(shows(rows, "上海市市辖区浦东新区世纪大道8号"));

        // Edit: the form opens filled; the change is saved on the same address.
        clickInItem(rows, 1, R.id.address_edite);
        AddressEditFragment edit = waitShown(activity, AddressEditFragment.class);
        assertEquals("上海市市辖区浦东新区", text(edit, R.id.address_add_city));
        type(edit, R.id.address_add_name, "李四光");
        click(edit, R.id.address_add_btn);
        confirm();
        waitShown(activity, AddressListFragment.class);
        waitUntil("edited", () -> "李四光".equals(addresses().get(1).get("receiver")));
        assertEquals(2, addresses().size());

        // Default, then delete the old one.
        clickInItem(rows, 1, R.id.address_check);
        waitUntil("new default shown", () -> {
            layout(rows);
            return rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.address_check).isSelected();
        });
        assertEquals("1", addresses().get(1).get("isDefault"));
        assertEquals("0", addresses().get(0).get("isDefault"));
        // Deletes the seed address, leaving only the edited one.
        clickInItem(rows, 0, R.id.address_delete);
        confirm();
        waitUntil("one row", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, addresses().size());
        assertEquals("李四光", addresses().get(0).get("receiver"));
    }

    @Test
    public void anAddressWithAnEmptyFieldOrABadPhoneIsRefused() {
        signIn();
        MainActivity activity = launch();
        click(meTab(activity), R.id.my_address);
        click(waitShown(activity, AddressListFragment.class), R.id.member_add);
        AddressEditFragment add = waitShown(activity, AddressEditFragment.class);

        // Each check below is reached only once the field before it is filled, so their order is
        // the form's order of validation.
        refused(add, "请输入收货人姓名");
        type(add, R.id.address_add_name, "李四");
        refused(add, "请输入收货人电话");
        type(add, R.id.address_add_phone, "1390000");
        // A 7-digit phone is refused; the 11-digit one passes.
        refused(add, "请输入正确的手机号");
        type(add, R.id.address_add_phone, "13900001111");
        refused(add, "请选择城市");
        click(add, R.id.address_add_city_ll);
        pickArea();
        refused(add, "请输入详细地址");
        // Nothing was saved by the refused attempts: only the seed address remains.
        assertEquals(1, addresses().size());
    }

    @Test
    public void couponsShowCountsPerTabAndACodeIsRedeemed() {
        signIn();
        MainActivity activity = launch();
        click(meTab(activity), R.id.my_coupons);
        CouponsFragment2 coupons = waitShown(activity, CouponsFragment2.class);
        TabLayout tabs = coupons.getView().findViewById(R.id.tab_coupons);
        // Tab titles carry each page's count.
        waitUntil("unused count", () -> tabTitle(tabs, 0).equals("未使用(1)"));
        // Each page loads, and titles its tab, when it is first shown.
        tabs.getTabAt(1).select();
        waitUntil("used count", () -> tabTitle(tabs, 1).equals("已使用(0)"));
        tabs.getTabAt(2).select();
        waitUntil("expired count", () -> tabTitle(tabs, 2).equals("不可使用(1)"));
        tabs.getTabAt(0).select();

        // Redeeming the code adds it to the unused page, raising that tab's count from 1 to 2.
        type(coupons, R.id.coupons_ed, "SAVE200");
        click(coupons, R.id.coupons_add);
        waitUntil("redeemed", () -> tabTitle(tabs, 0).equals("未使用(2)"));
        // The server agrees: the unused list now totals 2.
        Map<String, Object> unused = data("/v1/goods-api/my/coupon/inDate/list", json("memberId", SEED_MEMBER_ID,
                "status", "charged", "pageNo", 1, "pageSize", 12));
        assertEquals(2.0, unused.get("total"));
        // Child pages are told apart by their "index" argument.
        for (Fragment page : coupons.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("index") == 0) {
                layout(page.getView());
                assertTrue(shows(page.getView(), "优惠券码：SAVE200"));
            }
        }
    }

    @Test
    public void aCouponCodeThatDoesNotExistIsRefusedAndALoginReloadsTheTabs() {
        signIn();
        MainActivity activity = launch();
        click(meTab(activity), R.id.my_coupons);
        CouponsFragment2 coupons = waitShown(activity, CouponsFragment2.class);
        TabLayout tabs = coupons.getView().findViewById(R.id.tab_coupons);
        waitUntil("counts", () -> tabTitle(tabs, 0).equals("未使用(1)"));

        type(coupons, R.id.coupons_ed, "NOSUCH");
        click(coupons, R.id.coupons_add);
        waitUntil("refused", () -> "优惠券码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the count untouched.
        assertEquals("未使用(1)", tabTitle(tabs, 0));

        // The login screens post a BusEvent; the coupon page listens for the MessageEvent it is.
        data("/v1/goods-api/my/coupon/add", json("memberId", SEED_MEMBER_ID, "couponNo", "SAVE200"));
        EventBusUtils.post(new BusEvent("login"));
        waitUntil("reloaded", () -> tabTitle(tabs, 0).equals("未使用(2)"));
    }

    @Test
    public void aFavouriteOpensItsProduct() {
        signIn();
        // The favourite is added through the API before launch, so the list loads it.
        data("/v1/goods-api/product/add/favorite?memberId=" + SEED_MEMBER_ID + "&productId=1101");
        MainActivity activity = launch();
        click(meTab(activity), R.id.rl_my_collection);
        FavoriteListFragment favourites = waitShown(activity, FavoriteListFragment.class);
        RecyclerView rows = favourites.getView().findViewById(R.id.rcyl_my_favorite_list);
        waitUntil("favourite", () -> rows(rows) == 1);
        layout(rows);
        assertTrue(shows(rows, "按摩靠垫 M2"));
        assertTrue(shows(rows, "¥399"));

        clickItem(rows, 0);
        ProductDetailFragment product = waitShown(activity, ProductDetailFragment.class);
        // The product is opened with its id as the "productId" argument.
        assertEquals("1101", product.getArguments().getString("productId"));
    }

    @Test
    public void messagesAreListedAndThenCountAsRead() {
        signIn();
        MainActivity activity = launch();
        MyFragment me = meTab(activity);
        // The seed member's two messages start unread.
        waitUntil("unread badge", () -> text(me, R.id.tv_messageNum).equals("2"));
        click(me, R.id.my_message);
        MessageListFragment messages = waitShown(activity, MessageListFragment.class);
        RecyclerView rows = messages.getView().findViewById(R.id.message_list);
        waitUntil("messages", () -> rows.getAdapter().getItemCount() == 2);
        layout(rows);
        assertTrue(shows(rows, "满300可用"));
        // Rows are still drawn as unread at listing, while the server already counts both as read.
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_round).getVisibility());
        assertEquals("0", unread());

        activity.onBackPressed();
        idle();
        waitShown(activity, MyFragment.class);
        // Back on the me tab the badge reloads and hides at zero.
        waitUntil("badge gone", () -> me.getView().findViewById(R.id.tv_messageNum).getVisibility() == View.GONE);
    }

    @Test
    public void settingsLogoutLeavesAGuest() {
        signIn();
        MainActivity activity = launch();
        MyFragment me = meTab(activity);
        waitUntil("profile", () -> text(me, R.id.my_name).equals("种子用户"));
        click(me, R.id.my_setting);
        SettingFragment settings = waitShown(activity, SettingFragment.class);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.setting_login_out).getVisibility());
        // (Its agreement, buying guide and about pages: ProductJobsTest.webPagesOpenTheStandInsPages.)

        click(settings, R.id.setting_login_out);
        // Logging out needs confirmation.
        confirm();
        waitShown(activity, MyFragment.class);
        assertFalse(UserManager.isLoggedIn());
        // As a guest the name field shows the login prompt and the badge is hidden.
        assertEquals(activity.getString(R.string.account_login), text(me, R.id.my_name));
        assertEquals(View.GONE, me.getView().findViewById(R.id.tv_messageNum).getVisibility());

        click(me, R.id.my_setting);
        // Settings hides the logout row for a guest.
        assertEquals(View.GONE, waitShown(activity, SettingFragment.class).getView().findViewById(R.id.setting_login_out).getVisibility());
    }

    @Test
    public void passwordChangedWithTheOldOneLogsIn() {
        signIn();
        MainActivity activity = launch();
        PasswordUpdateFragment change = openPasswordChange(activity);
        type(change, R.id.update_pwd_old, SEED_PASSWORD);
        type(change, R.id.update_pwd_new, "xyz98765");
        type(change, R.id.update_pwd_affirm, "xyz98765");
        click(change, R.id.btnSubmit);

        // A successful change closes every page above the main screen.
        waitUntil("back on the main screen", () -> onlyMain(activity));
        assertTrue(logsIn("xyz98765"));
        // The old password stops working.
        assertFalse(logsIn(SEED_PASSWORD));
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        signIn();
        MainActivity activity = launch();
        PasswordUpdateFragment change = openPasswordChange(activity);
        type(change, R.id.update_pwd_old, "wrong1234");
        type(change, R.id.update_pwd_new, "xyz98765");
        type(change, R.id.update_pwd_affirm, "xyz98765");
        click(change, R.id.btnSubmit);

        // The server refuses the wrong old password, and the page stays open.
        waitUntil("refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        shown(activity, PasswordUpdateFragment.class);
        // The password is unchanged.
        assertTrue(logsIn(SEED_PASSWORD));
        assertFalse(logsIn("xyz98765"));
    }

    @Test
    public void passwordResetBySmsWhileSignedInLogsIn() {
        signIn();
        MainActivity activity = launch();
        // The other way to change: verify by SMS code, then set a new password.
        click(openPasswordChange(activity), R.id.update_other);
        UpdatePwdFragment verify = waitShown(activity, UpdatePwdFragment.class);
        type(verify, R.id.update_pwd_phone, SEED_PHONE);
        click(verify, R.id.update_pwd_get_code);
        // Waits until the server has recorded a code for the seed phone.
        waitUntil("code sent", () -> server.lastSmsCode(SEED_PHONE) != null);
        // Reads the code the server sent and types it in.
        type(verify, R.id.update_pwd_code, server.lastSmsCode(SEED_PHONE));
        click(verify, R.id.update_pwd_next);

        UpdatePasswordFragment reset = waitShown(activity, UpdatePasswordFragment.class);
        type(reset, R.id.update_pwd_new, "new54321");
        type(reset, R.id.update_pwd_affirm, "new54321");
        click(reset, R.id.update_pwd_submit);
        waitUntil("back on the main screen", () -> onlyMain(activity));
        assertTrue(logsIn("new54321"));
    }

    // ---- helpers ----

    /** Gallery of the stand-in image picker: one image. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by every provider instance; set by the test before the selector queries.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and filters: every query gets one row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // "_data" is the media-store column holding a file's path, which the selector reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reaches the password change page through settings.
     */
    private PasswordUpdateFragment openPasswordChange(MainActivity activity) {
        click(meTab(activity), R.id.my_setting);
        click(waitShown(activity, SettingFragment.class), R.id.setting_login_pwd);
        return waitShown(activity, PasswordUpdateFragment.class);
    }

    private void refused(AddressEditFragment add, String toast) {
        // Clears the last alert dialog, so the null check below sees only this click.
        ShadowAlertDialog.reset();
        click(add, R.id.address_add_btn);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // No confirmation dialog opened: validation stopped the save first.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Only the main screen is left on the Activity's stack. */
    private static boolean onlyMain(MainActivity activity) {
        // Any other SupportFragment still attached means a page is still open.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && !(f instanceof MainFragment)) {
                return false;
            }
        }
        // Also requires the main screen itself to be shown.
        return shown(activity, MainFragment.class) != null;
    }

    private static String tabTitle(TabLayout tabs, int index) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(tabs.getTabAt(index).getText());
    }

    private static String unread() {
        // The count comes back as a string.
        return data("/v1/goods-api/msg/sys/unReaded/count?memberId=" + SEED_MEMBER_ID);
    }

    private static Map<String, Object> memberInfo() {
        // Reads the profile the server stored, for checks after saves.
        return data("/v1/member-api/member/info?sys=member&memberId=" + SEED_MEMBER_ID);
    }

    /** Whether the server lets the seed member log in with that password. */
    private static boolean logsIn(String password) {
        // Fetches the server's public key first, since the login call expects the password
        // encrypted with it.
        String key = data("/v1/member-api/rsa/public");
        // Compares with 200.0 because JSON numbers come back as doubles.
        return call("/v1/member-api/member/login", json("userName", SEED_PHONE,
                "password", RsaUtils.encrypt(password, key))).get("code").equals(200.0);
    }
}
