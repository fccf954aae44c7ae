/*
 * Finds which of three map apps are installed and opens the chosen one at a given point through
 * its URI scheme. getInstalledMapApps probes each package once and caches two parallel lists,
 * display names and package names, in a fixed order. openMapApp maps a position in the names list
 * back to its package and dispatches to the matching opener. Each opener formats a scheme URI into
 * a bare Intent and starts it. Only openAmap first converts the coordinates through
 * convertBdToGcj.
 */
package com.galmelix.mall.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MapAppUtils {

    static double xPi = 52.35987755982988;
    public static String amapPackage = "com.autonavi.minimap";
    public static String baiduPackage = "com.baidu.BaiduMap";
    public static String tencentPackage = "com.tencent.map";


    /**
     * index is a position in the list returned by getInstalledMapApps, which must be called first
     * because it fills installedMapPackages in the same order. A package not listed below opens
     * nothing.
     */
    public static void openMapApp(Context context,int index,double latitude, double longitude, String name, String content){

        // The cases are the literal values of amapPackage, baiduPackage and tencentPackage.
        // Changing one of those fields without changing its case here makes that app open nothing.
        switch (installedMapPackages.get(index)){

            case "com.autonavi.minimap":
                openAmap(context,latitude,longitude,name,content);
                break;
            case "com.baidu.BaiduMap":
                openBaiduMap(context,latitude,longitude,name,content);
                break;
            case "com.tencent.map":
                openTencentMap(context,latitude,longitude,name,content);
                break;
            default:
                break;
        }
    }

    public static void openAmap(Context context,double latitude, double longitude, String name, String content){
        // convertBdToGcj takes longitude first and returns {longitude, latitude}, so gcjLonLat[0]
        // fills lon and gcjLonLat[1] fills lat.
        double[] gcjLonLat = MapAppUtils.convertBdToGcj(longitude,latitude);
        Intent intent = new Intent();
        String uri = String.format("androidamap://viewMap?lon=%f&lat=%f&poiname=%s&sourceApplication=%s&dev=0",gcjLonLat[0],gcjLonLat[1],name,"com.galmelix.omo");
        intent.setData(Uri.parse(uri));
        // The intent names no component, so Android resolves it by URI scheme. startActivity
        // throws ActivityNotFoundException if nothing handles it.
        context.startActivity(intent);
    }

    public static void openBaiduMap(Context context,double latitude, double longitude, String name, String content){
        Intent intent = new Intent();
        // Latitude and longitude go in exactly as received, without the conversion that openAmap
        // applies.
        String uri = String.format("baidumap://map/marker?location=%f,%f&title=%s&content=%s&src=%s&zoom=17",
                latitude,longitude,name,content,"com.galmelix.omo");
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void openTencentMap(Context context,double latitude, double longitude, String name, String content){
        Intent intent = new Intent();
        String uri = String.format("qqmap://map/marker?marker=coord:%f,%f;title:%s;addr:%s&referer=YOUR_TENCENT_MAP_KEY",
                latitude,longitude,name,content);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * Subtracts fixed offsets from both axes and converts the point to polar form, applying small
     * sine and cosine corrections to the radius and angle. It then converts back to Cartesian form
     * and returns longitude first.
     */
    public static double[] convertBdToGcj(double bd_lon, double bd_lat) {
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lng, gg_lat};
    }

    private static List<String> installedMapNames;
    private static List<String> installedMapPackages;
    public static List<String> getInstalledMapApps(Context context){

        // Cached after the first call, so apps installed or removed later go unnoticed for as long
        // as these static fields live.
        if (installedMapNames!=null)
            return installedMapNames;

        // Both lists get an entry under the same check, so position i in the names list always
        // matches position i in the packages list. For example, with only the second and third
        // apps present, index 0 is baiduPackage.
        installedMapPackages = new ArrayList<>();
        installedMapNames = new ArrayList<>();
        if (isPackageInstalled(context,amapPackage)) {
            installedMapNames.add("高德地图");
            installedMapPackages.add(amapPackage);
        }
        if (isPackageInstalled(context,baiduPackage)) {
            installedMapNames.add("百度地图");
            installedMapPackages.add(baiduPackage);
        }
        if (isPackageInstalled(context,tencentPackage)) {
            installedMapNames.add("腾讯地图");
            installedMapPackages.add(tencentPackage);
        }

        return installedMapNames;
    }

    /**
     * 判断是否安装了对应的地图app
     * @param packageName android中应用包的唯一标示，对于百度地图来说是"com.baidu.BaiduMap";对于高德地图来说是"com.autonavi.minimap"，对于腾讯地图来说是"com.tencent.map"
     * @return true 为已安装
     */
    public static boolean isPackageInstalled(Context context,String packageName) {
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Scans every installed application, fetched with no flags, and returns on the first
        // package name match.
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo info : apps) {
            if (packageName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }
}
