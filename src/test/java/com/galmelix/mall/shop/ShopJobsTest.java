/*
 * Robolectric tests of the shops tab: the store list ordered by distance from a faked GPS fix,
 * with paging and pull-to-refresh; the list without a location; a store's detail with its gallery
 * and dialling; and the store map handing off to installed map apps. giveFix sets the shadow
 * LocationManager's last known GPS fix, and openShopsTab answers the runtime permission request by
 * calling onRequestPermissionsResult itself. The detail's header texts live in the photo grid's
 * header row, so detail() reads them through the grid, and rowText adds one to positions to skip
 * the list header. openMapOfStore1 clears MapAppUtils' static caches by reflection so that the
 * packages installed in each test are looked up again.
 */
package com.galmelix.mall.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.galmelix.mall.MainActivity;
import com.galmelix.mall.MallTest;
import com.galmelix.mall.R;
import com.galmelix.mall.fragments.shop.adapter.ShopFragmentAdapter;
import com.galmelix.mall.shop.view.ShopDetailFragment;
import com.galmelix.mall.shop.view.ShopListFragment;
import com.galmelix.mall.shop.view.ShopMapFragment;
import com.galmelix.mall.utils.MapAppUtils;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Issue 12: the stores near me, a store's detail and its map, from the shops tab. */
public class ShopJobsTest extends MallTest {

    @Test
    public void storeListNearMeRefreshAndLoadMore() {
        // The fix is set before launch, so the first request for the list already uses it.
        giveFix(39.9834, 116.3163); // at 中关村店
        ShopListFragment shops = openShopsTab(launch(), true);
        RecyclerView list = shops.getView().findViewById(R.id.shop_list);
        ShopFragmentAdapter adapter = (ShopFragmentAdapter) list.getAdapter();
        waitUntil("first page", () -> adapter.getData().size() == 10);
        assertEquals("中关村店", rowText(list, 0, R.id.shop_item_name));
        // The fix lies on the store itself, so its distance is 0.0km.
        assertEquals("0.0km", rowText(list, 0, R.id.shop_item_distance));
        assertEquals("西单店", rowText(list, 1, R.id.shop_item_name));

        // Scrolled to the end, the next page (the two farthest stores) follows; then the list ends.
        list.scrollToPosition(adapter.getItemCount() - 1);
        waitUntil("second page", () -> adapter.getData().size() == 12);
        // A second scroll to the end asks for another page. With no stores left, the status
        // becomes End.
        list.scrollToPosition(adapter.getItemCount() - 1);
        layout(list);
        waitUntil("list end", () -> adapter.getLoadMoreModule().getLoadMoreStatus() == LoadMoreStatus.End);
        assertEquals("天河店", adapter.getData().get(10).getName());
        assertEquals("深圳湾店", adapter.getData().get(11).getName());

        // Moved to 陆家嘴: a pull to refresh lists the first page again, from there.
        giveFix(31.2397, 121.4998);
        // The list is scrolled back to the top so the refresh layout takes the pull.
        list.scrollToPosition(0);
        pullDown(shops.getView().findViewById(R.id.smart_refresh));
        waitUntil("refreshed", () -> "陆家嘴店".equals(adapter.getData().get(0).getName()));
        // The refresh replaces the list with a first page of 10 instead of appending to it.
        assertEquals(10, adapter.getData().size());
        assertEquals("0.0km", rowText(list, 0, R.id.shop_item_distance));
    }

    @Test
    public void refusedLocationStoresShowWithoutDistance() {
        // No fix either: Robolectric's LocationManager hands one out whatever the permission.
        MainActivity activity = launch();
        // The location permission is denied.
        RecyclerView list = openShopsTab(activity, false).getView().findViewById(R.id.shop_list);
        ShopFragmentAdapter adapter = (ShopFragmentAdapter) list.getAdapter();
        waitUntil("first page", () -> adapter.getData().size() == 10);
        assertEquals("朝阳大悦城体验店", rowText(list, 0, R.id.shop_item_name));
        // Without a location the rows keep their order and leave the distance text empty.
        assertEquals("", rowText(list, 0, R.id.shop_item_distance));
        assertEquals("", rowText(list, 1, R.id.shop_item_distance));
    }

    @Test
    public void storeDetailShowsStoreDialsAndOpensGallery() {
        ShopDetailFragment detail = openDetailOfStore1();
        assertEquals("周一~周五 10:00~22:00 周末 09:30~22:30", detail(detail, R.id.shop_time));
        // The expected status is derived from the server's own detail JSON: isOpen "0" means 营业中,
        // and any other value means 休息中.
        String isOpen = serverGet("/v1/mall-api/store/detail?storeId=1").contains("\"isOpen\":\"0\"") ? "营业中" : "休息中";
        assertEquals(isOpen, detail(detail, R.id.shop_status));
        ImageView image = detail.getView().findViewById(R.id.shop_img);
        // The store image loads asynchronously, so the test waits for a drawable.
        waitUntil("store image", () -> image.getDrawable() != null);

        // The photo grid: the second photo opens the gallery on it.
        RecyclerView grid = detail.getView().findViewById(R.id.shop_pic_list);
        // The grid's 3 items are the header row plus two photos, so item 2 is the second photo and
        // the gallery counts 2/2.
        assertEquals(3, grid.getAdapter().getItemCount());
        clickItem(grid, 2);
        TextView count = ShadowDialog.getLatestDialog().findViewById(R.id.scale_image_count);
        assertEquals("2/2", count.getText().toString());
        // The gallery is dismissed so that it does not cover the phone dialog that follows.
        ShadowDialog.getLatestDialog().dismiss();

        // The phone button lists the store's numbers; the chosen one is dialled.
        detail.getView().findViewById(R.id.shop_phone).performClick();
        idle();
        AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the store's three numbers in order. Item 1 is the second number.
        assertArrayEquals(new CharSequence[] {"400-600-8000", "13900000001", "010-65550001"},
                shadowOf(phones).getItems());
        shadowOf(phones).clickOnItem(1);
        Intent dial = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI opens the dialler without placing a call.
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void storeMapWaitsForTheStoreDetail() {
        giveFix(39.9245, 116.5186);
        MainActivity activity = launch();
        RecyclerView list = openShopsTab(activity, true).getView().findViewById(R.id.shop_list);
        waitUntil("stores", () -> ((ShopFragmentAdapter) list.getAdapter()).getData().size() > 0);
        // Only the next detail request fails. The detail page opens, shows the error toast and
        // holds no store data.
        server.failNext("v1/mall-api/store/detail");
        clickItem(list, 1);
        ShopDetailFragment detail = waitShown(activity, ShopDetailFragment.class);
        waitUntil("detail refused", () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        // Without a loaded detail, the map button must not open the map: the same detail fragment
        // is still the one shown.
        detail.getView().findViewById(R.id.shop_map).performClick();
        idle();
        assertSame(detail, shown(activity, ShopDetailFragment.class));
    }

    @Test
    public void storeMapShowsPlaceAndOpensChosenMapApp() {
        // Installs two map-app packages in the shadow package manager. The chooser lists their
        // names in this order.
        install("com.autonavi.minimap");
        install("com.baidu.BaiduMap");
        ShopMapFragment map = openMapOfStore1();
        MapView mapView = map.getView().findViewById(R.id.baidu_mapview);
        // The map view shows the store's coordinates, with six decimals each.
        waitUntil("place on map", () -> shows(mapView, "39.924500, 116.518600"));
        assertEquals("朝阳大悦城体验店", text(map, R.id.shop_name));
        assertEquals("北京市朝阳区朝阳北路101号", text(map, R.id.address_name));

        click(map, R.id.toMap);
        AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"高德地图", "百度地图"}, shadowOf(apps).getItems());
        // Choosing item 1 must start an intent on that app's URI scheme carrying the store's
        // location and name. Only the start is compared, so further parameters may follow.
        shadowOf(apps).clickOnItem(1);
        Intent open = shadowOf(map.getActivity()).getNextStartedActivity();
        assertTrue(open.getDataString(), open.getDataString().startsWith(
                "baidumap://map/marker?location=39.924500,116.518600&title=朝阳大悦城体验店"));
    }

    @Test
    public void storeMapWithoutMapAppsSaysSo() {
        ShopMapFragment map = openMapOfStore1();
        click(map, R.id.toMap);
        // With no map app installed, a toast says so and no chooser dialog is created.
        assertEquals("手机上未安装第三方地图软件", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- helpers of this class ----

    /** Gives the device a location fix there. */
    private static void giveFix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and then given a fix time-stamped now.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A finger's pull down the view, from its top to its middle. */
    private static void pullDown(View v) {
        // The view is laid out first so its width and height are known.
        layout(v);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The finger goes down in the middle of the width, 10 px below the top.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        int y = 10;
        // The finger moves 20 px every 20 ms until it passes half the height. For a height of 1000
        // it reaches 510 after 25 moves.
        while (y < v.getHeight() / 2) {
            y += 20;
            t += 20;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Held still before lifting, so nothing is flung.
        t += 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Opens the shops tab and answers its request for the location as the user does. */
    private static ShopListFragment openShopsTab(MainActivity activity, boolean allow) {
        // Tapping the tab is what triggers the location permission request.
        activity.findViewById(R.id.tab_shop).performClick();
        idle();
        ShopListFragment shops = waitShown(activity, ShopListFragment.class);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The tab must ask for both fine and coarse location, in that order.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // On allow, the permissions are also granted in the shadow application, so later
        // permission checks pass. The result array gives one answer for each of the two
        // permissions.
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The result is delivered to the activity directly, standing in for the user's answer to
        // the system prompt.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {answer, answer});
        idle();
        return shops;
    }

    /** From the launcher, near 朝阳大悦城体验店 (store 1: two photos, three numbers), its detail. */
    private ShopDetailFragment openDetailOfStore1() {
        // The fix sits at store 1, which makes it the nearest store. Adapter position 1 is
        // therefore its row, after the header at 0.
        giveFix(39.9245, 116.5186);
        MainActivity activity = launch();
        RecyclerView list = openShopsTab(activity, true).getView().findViewById(R.id.shop_list);
        waitUntil("stores", () -> ((ShopFragmentAdapter) list.getAdapter()).getData().size() > 0);
        clickItem(list, 1);
        ShopDetailFragment detail = waitShown(activity, ShopDetailFragment.class);
        // Waits until the header shows store 1's name, so the detail has loaded.
        waitUntil("store 1", () -> "朝阳大悦城体验店".equals(detail(detail, R.id.shop_name)));
        return detail;
    }

    /** The map of store 1, opened from its detail. The map apps are looked up afresh, as in a new process. */
    private ShopMapFragment openMapOfStore1() {
        try {
            // Nulls both static caches, so map apps installed in this test are found when the map
            // looks them up.
            for (String name : new String[] {"installedMapNames", "installedMapPackages"}) {
                Field f = MapAppUtils.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        ShopDetailFragment detail = openDetailOfStore1();
        detail.getView().findViewById(R.id.shop_map).performClick();
        idle();
        return waitShown(detail.getActivity(), ShopMapFragment.class);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package is given an ApplicationInfo with the same package name before it is
        // installed.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Text of a view in the detail's header (a list header, outside the fragment's own views). */
    private static String detail(ShopDetailFragment f, int id) {
        RecyclerView grid = f.getView().findViewById(R.id.shop_pic_list);
        layout(grid);
        // Position 0 of the grid is the header row. It is found after layout through the layout
        // manager.
        return ((TextView) grid.getLayoutManager().findViewByPosition(0).findViewById(id)).getText().toString();
    }

    /** Text of a view in the store row at that data position (the list's header is row 0). */
    private static String rowText(RecyclerView list, int position, int id) {
        layout(list);
        // Data position 0 is adapter position 1, because the list's header takes position 0. A row
        // that is not laid out fails with "no row" and the position.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position + 1);
        assertNotNull("no row " + position, holder);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
