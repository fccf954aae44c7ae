/*
 * Shows one store on a Baidu map and offers to open it in an installed map app. initData reads the
 * name, address and coordinates from the arguments and fills the labels. Placing the marker and
 * moving the camera wait until the enter animation ends. The map button shows a chooser built from
 * the list of installed map apps, or a toast when that list is empty, and passes the chosen index
 * and the coordinates to MapAppUtils.
 */
package com.galmelix.mall.shop.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galmelix.mall.R;
import com.galmelix.mall.utils.MapAppUtils;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.widget.dialog.DialogBuilder;

import java.util.List;

public class ShopMapFragment extends BaseMvpFragment {

    private Toolbar toolbar;
    private BaiduMap baiduMap;
    private MapView mapView;
    private TextView addressView;
    private ImageView toMapButton;
    private TextView shopNameView;

    /**
     * Coordinates from the arguments. Bundle.getDouble returns 0.0 for a missing key, which places
     * the marker at 0,0.
     */
    private double latitude;
    private double longitude;
    private String shopName;
    private String address;
    /**
     * Installed map apps, read once in initData. Its indices are the positions passed to
     * MapAppUtils.openMapApp.
     */
    private List<String> mapApps;


    public static ShopMapFragment newInstance(Bundle bundle) {

        ShopMapFragment fragment = new ShopMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_map;
    }

    @Override
    protected void initViews() {
        addressView = findView(R.id.address_name);
        mapView = findView(R.id.baidu_mapview);

        toolbar = findView(R.id.toolbar);
        shopNameView = findView(R.id.shop_name);
        RelativeLayout mapAddressView = findView(R.id.map_ll);
        toMapButton = findView(R.id.toMap);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {

        // These keys match the ones ShopDetailFragment puts into the bundle.
        shopName = getArguments().getString("shopName");
        address = getArguments().getString("address");
        latitude = getArguments().getDouble("latitude");
        longitude = getArguments().getDouble("longitude");

        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(v->pop());
        shopNameView.setText(shopName);
        addressView.setText(address);
        mapApps = MapAppUtils.getInstalledMapApps(activity);

        toMapButton.setOnClickListener(v->{

            // An empty list only shows a toast; the chooser is built only when at least one app is
            // found.
            if (mapApps.size() <= 0){
                ToastUtils.show("手机上未安装第三方地图软件");
                return;
            } else {
                showMapChooser();
            }

        });
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        drawShopMarker();
    }

    private void drawShopMarker(){
        // 初始化地图
        baiduMap = mapView.getMap();
        // 定义Maker坐标点
        LatLng point = new LatLng(latitude, longitude);
        // 构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(
                R.drawable.icon_openmap_mark);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

        //在地图上添加Marker，并显示
        baiduMap.addOverlay(option);

        //以Marker为中心设置地图缩放级别
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the map on the marker at zoom 16, animating the move rather than jumping.
        builder.target(point);
        builder.zoom(16.0f);

        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private void showMapChooser(){

        DialogBuilder builder = new DialogBuilder(activity, 4);
        builder.setTitle("地图");
        builder.setItems(mapApps, position -> {
            // The chooser lists mapApps itself, so position indexes the same list that
            // getInstalledMapApps returned.
            MapAppUtils.openMapApp(activity, position, latitude, longitude, shopName, address);
        });
        builder.show();
    }
}
