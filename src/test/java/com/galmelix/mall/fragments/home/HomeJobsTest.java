package com.galmelix.mall.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.aftersale.SettingFragment;
import com.galmelix.mall.fragments.home.util.CustomScrollView;
import com.galmelix.mall.webview.WebViewFragment;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Issue 5: the store tab, the update check and the cart badge, from the launcher. */
public class HomeJobsTest extends MallTest {

    /** Also README's start command: leaves the first screen in target/start.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void startShowsServerStoreAndOpensProductsAndWebPage() throws Exception {
        MainActivity activity = launch();
        StoreFragment store = shown(activity, StoreFragment.class);
        RecyclerView rows = store.getView().findViewById(R.id.recy_shopping);
        Banner banner = store.getView().findViewById(R.id.home_vp);
        ImageView header = store.getView().findViewById(R.id.iv_headbanner);
        waitUntil("store content", () -> rows.getAdapter().getItemCount() > 0 && banner.getRealCount() > 0
                && header.getDrawable() != null);
        // Taken only after the store content has arrived, so the file shows the loaded first
        // screen.
        screenshot(activity, new File("target/start.png"));
        // The server's four banners; its categories as headers, each followed by its listed products.
        assertEquals(4, banner.getRealCount());
        assertEquals(8, rows.getAdapter().getItemCount());
        // On the phone's own screen (the qualifiers' size), scrolled to the end: the last category is there.
        CustomScrollView scroll = store.getView().findViewById(R.id.csl_scroll);
        // Scrolls to the bottom so the last category's rows are laid out.
        scroll.fullScroll(View.FOCUS_DOWN);
        idle();
        // 360dp at xhdpi (2x) is 720 pixels wide.
        assertEquals(720, activity.getWindow().getDecorView().getWidth());
        assertTrue(shows(rows, "空气净化"));
        assertTrue(shows(rows, "数字艺术"));

        // The second row of 空气净化 is product 1002 (2599.00).
        clickItem(rows, 2);
        ProductDetailFragment detail = waitShown(activity, ProductDetailFragment.class);
        assertEquals("1002", detail.getArguments().getString("productId"));
        waitUntil("product 1002 shown", () -> shows(detail.getView(), "2599"));
        // Back to the store so the banner below can be tapped.
        detail.pop();
        idle();

        clickBanner(banner, 0);
        ProductDetailFragment bannerDetail = waitShown(activity, ProductDetailFragment.class);
        // Banner 0 leads to product 1001.
        assertEquals("1001", bannerDetail.getArguments().getString("productId"));
        bannerDetail.pop();
        idle();

        // A given URL (flag 4): the page has no title of its own.
        clickBanner(banner, 1);
        WebViewFragment web = waitShown(activity, WebViewFragment.class);
        assertEquals(server.url() + "/wechat/buyGuide", loadedUrl(web, R.id.webview));
        assertNull(pageTitle(web));
    }

    @Test
    public void updateCheckAtStart() throws Exception {
        // The server's newest version is the app's own: nothing shows.
        MainActivity current = launch();
        RecyclerView rows = shown(current, StoreFragment.class).getView().findViewById(R.id.recy_shopping);
        waitUntil("store content", () -> rows.getAdapter().getItemCount() > 0);
        // Lets the start check finish before asserting that no dialog came.
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // A newer forced one: the dialog can't be put away and downloads the server's package.
        server.setNewestVersion(4, true);
        MainActivity activity = launch();
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A forced update's dialog can't be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.bt_update).performClick();
        // An array, since the lambda can capture only an effectively final local.
        Intent[] install = new Intent[1];
        waitUntil("install", () -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The package is saved under the app's files, where the install intent points.
        File apk = new File(activity.getFilesDir(), "update/update.apk");
        assertEquals("update package stand-in, version 4",
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void updateCheckFromSettings() {
        MainActivity activity = launch();
        click(meTab(activity), R.id.my_setting);
        SettingFragment settings = waitShown(activity, SettingFragment.class);

        click(settings, R.id.setting_update);
        waitUntil("latest toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // A newer optional one: the dialog offers it and can be put away. (The check at start is
        // over first, so the dialog is the settings' own.)
        settle();
        server.setNewestVersion(4, false);
        click(settings, R.id.setting_update);
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void cartBadgeShowsServerCount() {
        signIn();
        addToCart(1001, 2);
        addToCart(1101, 1);
        MainActivity activity = launch();
        StoreFragment store = shown(activity, StoreFragment.class);
        // 3 pieces: two 1001 and one 1101; the badge counts pieces, not lines.
        waitUntil("badge", () -> store.getView().findViewById(R.id.tv_number).getVisibility() == View.VISIBLE
                && "3".equals(text(store, R.id.tv_number)));
    }

    /** Taps the banner's page for that banner (the pager keeps a copy at each end for looping). */
    private static void clickBanner(Banner banner, int index) {
        // Page 0 is the copy of the last banner, so banner i sits on page i + 1.
        banner.setCurrentItem(index + 1, false);
        layout(banner);
        // ViewPager2's first child is the RecyclerView that holds its pages.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // The holder exists only after the layout above.
        pages.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        idle();
    }

    private static void screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view's size under the qualifiers: 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
