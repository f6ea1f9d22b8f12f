/*
 * Starts routing to a GCJ-02 destination in one of three external map apps (Gaode, Baidu, Tencent)
 * by firing a VIEW intent with that app's own URI scheme. showNavigationChooseDialog maps the
 * traffic-type label to each app's mode parameter and checks which apps are installed. It then
 * either opens the preset app directly or shows a bottom dialog with one row per app. Each open
 * method re-checks installation through checkMapAppsIsExist; when the app is missing it shows a
 * toast and returns false, so dialog rows close only on success. Only the Baidu paths convert the
 * coordinates to BD-09 first.
 */
package com.norlevo.jilu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.dialog.Gps;
import com.belrovio.ui.dialog.PositionUtils;
import com.norlevo.jilu.R;

public class JiluNavigationHelper {

    /**
     * Values for the naviType argument; any value other than the three app names, including
     * NAVI_TYPE_INQUIRY or null, falls through to the choice dialog.
     */
    public static final String NAVI_TYPE_INQUIRY="每次询问";
    public static final String NAVI_TYPE_BAIDU="百度地图";
    public static final String NAVI_TYPE_GAODE="高德地图";
    public static final String NAVI_TYPE_TENGXUN="腾讯地图";


    /**
     * Values for the trafficType argument, compared with equals; an unrecognised or null value
     * keeps the bus parameters set as defaults below.
     */
    public static final String TRAFFIC_TYPE_BUS="公交";
    public static final String TRAFFIC_TYPE_WALK="步行";
    public static final String TRAFFIC_TYPE_CYCLING="骑行";
    public static final String TRAFFIC_TYPE_DRIVE="驾车";


    /**
     * @param trafficType  公交、驾车、骑行、步行
     * @param naviType 每次询问、百度、高德、腾讯
     */
    public static void showNavigationChooseDialog(final Activity activity, final double gcj02Long, final double gcj02Lat, String trafficType, String naviType){

        // 高德参数
        String gaodeType = "1";
        // 百度参数
        String baiduType = "transit";
        // 腾讯参数
        String tencentType = "bus";
        // The defaults above equal the bus case, so only the other three branches change anything;
        // e.g. TRAFFIC_TYPE_CYCLING gives Gaode "OnRideNavi", which sends openGaoDeMap down its
        // ride-feature URI, Baidu "riding" and Tencent "bike".
        if(TRAFFIC_TYPE_BUS.equals(trafficType)){
            // 高德参数
            gaodeType = "1";
            // 百度参数
            baiduType = "transit";
            // 腾讯参数
            tencentType = "bus";
        }else if(TRAFFIC_TYPE_WALK.equals(trafficType)){
            // 高德参数
            gaodeType = "1";
            // 百度参数
            baiduType = "walking";
            // 腾讯参数
            tencentType = "walk";
        }else if(TRAFFIC_TYPE_CYCLING.equals(trafficType)){
            // 高德参数
            gaodeType = "OnRideNavi";
            // 百度参数
            baiduType = "riding";
            // 腾讯参数
            tencentType = "bike";
        }else if(TRAFFIC_TYPE_DRIVE.equals(trafficType)){
            // 高德参数
            gaodeType = "0";
            // 百度参数
            baiduType = "driving";
            // 腾讯参数
            tencentType = "drive";
        }

        // Installation is probed once here, both for the early exit and for dimming dialog rows;
        // the open methods probe again on every launch.
        boolean hasGaode = checkMapAppsIsExist(activity, "com.autonavi.minimap");
        boolean hasBaidu = checkMapAppsIsExist(activity, "com.baidu.BaiduMap");
        boolean hasTencent = checkMapAppsIsExist(activity, "com.tencent.map");

        // With none of the three apps present nothing could be launched, so the method stops after
        // a toast and builds no dialog.
        if(!hasGaode && !hasBaidu && !hasTencent){
            Toast.makeText(activity, "请先下载导航软件（高德地图、百度地图、腾讯地图）其中一个即可。", Toast.LENGTH_LONG).show();
            return;
        }


        // 高德地图
        if (NAVI_TYPE_GAODE.equals(naviType)) {
            // A preset app is launched at once without the dialog; if that app is missing,
            // openGaoDeMap itself shows its not-installed toast.
            openGaoDeMap(activity, gcj02Lat, gcj02Long, "", gaodeType);
            return;
        }
        // 百度地图
        else if (NAVI_TYPE_BAIDU.equals(naviType)) {
            // 火星坐标转百度坐标
            Gps gps = PositionUtils.gcj02_To_Bd09(gcj02Lat, gcj02Long);
            // The converted point is read back with getWgLat and getWgLon and passed as the
            // destination, with an empty destination name.
            openBaiduMap(activity, gps.getWgLat(), gps.getWgLon(), "", baiduType);
            return;
        }
        // 腾讯地图
        else if (NAVI_TYPE_TENGXUN.equals(naviType)) {
            // Tencent, like Gaode, takes the GCJ-02 coordinates unchanged.
            openTencent(activity, gcj02Lat, gcj02Long, "", tencentType);
            return;
        }


        // 每次询问
        final Dialog dialog = DialogUtils.showBottomSlideDialog(activity, R.layout.jilu_dialog_navigation_choose, JiluNavigationHelper.dp2px(activity, 190));

        // Cancel only closes the dialog; no app is opened.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The mode strings are reassigned above, so final copies are taken for the anonymous
        // listeners to capture.
        final String finalGaodeType = gaodeType;
        dialog.findViewById(R.id.tv_gaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the launch succeeded, so after a not-installed toast
                // the user can still pick another app.
                if (openGaoDeMap(activity, gcj02Lat, gcj02Long, "", finalGaodeType)) {
                    dialog.dismiss();
                }
            }
        });

        final String finalBaiduType = baiduType;
        dialog.findViewById(R.id.tv_baidu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 火星坐标转百度坐标
                Gps gps = PositionUtils.gcj02_To_Bd09(gcj02Lat, gcj02Long);
                // Conversion happens at click time from the captured GCJ-02 values, the same as on
                // the direct Baidu path.
                if (openBaiduMap(activity, gps.getWgLat(), gps.getWgLon(), "", finalBaiduType)) {
                    dialog.dismiss();
                }
            }
        });

        final String finalTencentType = tencentType;
        dialog.findViewById(R.id.tv_tencent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openTencent(activity, gcj02Lat, gcj02Long, "", finalTencentType)) {
                    dialog.dismiss();
                }
            }
        });


        // Missing apps are only recoloured with a light text colour, not disabled; tapping one
        // still reaches its open method, which shows the not-installed toast and leaves the dialog
        // open.
        if(!hasGaode){
            TextView tv = dialog.findViewById(R.id.tv_gaode);
            tv.setTextColor(Color.parseColor("#E1E1E1"));
        }
        if(!hasBaidu){
            TextView tv = dialog.findViewById(R.id.tv_baidu);
            tv.setTextColor(Color.parseColor("#E1E1E1"));
        }
        if(!hasTencent){
            TextView tv = dialog.findViewById(R.id.tv_tencent);
            tv.setTextColor(Color.parseColor("#E1E1E1"));
        }


    }


    /**
     * 打开高德地图
     *
     * @param dlat
     *            终点维度
     * @param dlon
     *            终点经度
     * @param dname
     *            终点名称
     * @param useType
     *            路线类型，含 OnRide 时打开骑行导航
     */
    public static boolean openGaoDeMap(Context context, double dlat, double dlon, String dname, String useType) {
        // Returns true as soon as the intent is started; the package is set explicitly, so only
        // the Gaode app can receive the intent.
        if (checkMapAppsIsExist(context, "com.autonavi.minimap")) {

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory("android.intent.category.DEFAULT");

            String dat = null;
            // Modes containing "OnRide" (the cycling case, "OnRideNavi") use the openFeature URI
            // with an electric-bike ride type and lat/lon keys; other modes, such as "0" for
            // driving or "1" for bus and walking, use the route URI with dlat/dlon and t. Both
            // URIs put the getAppName result in sourceApplication and send dev=0.
            if (useType.contains("OnRide")) {
                dat = "amapuri://openFeature?featureName=" + useType + "&rideType=elebike&sourceApplication="
                        + getAppName(context) + "&lat=" + dlat + "&lon=" + dlon + "&dev=0";
                intent.setData(Uri.parse(dat));
            } else {
                intent.setData(Uri.parse("androidamap://route?sourceApplication=" + getAppName(context) + "&dlat=" + dlat
                        + "&dlon=" + dlon + "&dev=0" + "&t=" + useType));
            }

            // Callers in this file pass an Activity as the context for this launch.
            context.startActivity(intent);

            return true;
        } else {
            // 未安装时提示
            Toast.makeText(context, "高德地图未安装", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 打开百度地图
     *
     * @param dlat
     *            终点维度
     * @param dlon
     *            终点经度
     * @param dname
     *            终点名称
     * @param useType
     *            transit公交，driving驾车，walking步行，riding骑行
     */
    public static boolean openBaiduMap(Context context, double dlat, double dlon, String dname, String useType) {
        // Unlike the Gaode intent, the Baidu intent sets no package and relies on the baidumap
        // scheme to reach the app.
        if (checkMapAppsIsExist(context, "com.baidu.BaiduMap")) {

            Intent intent = new Intent("android.intent.action.VIEW");
            // The origin is the current-location keyword; the destination joins dname and the
            // BD-09 point, e.g. "name:|latlng:lat,lon" when dname is empty. mode carries transit,
            // driving, walking or riding.
            intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置" + "&destination=" + "name:" + dname + "|latlng:" + dlat
                    + "," + dlon + "&mode=" + useType + "&sy=0&index=0&target=1"));
            context.startActivity(intent);

            return true;
        } else {
            // 未安装时提示
            Toast.makeText(context, "百度地图未安装", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 打开腾讯地图
     *
     * @param dlat
     *            终点维度
     * @param dlon
     *            终点经度
     * @param dname
     *            终点名称
     * @param useType
     *            bus=公交 walk=步行 bike=骑行 drive=驾车
     */
    public static boolean openTencent(Context context, double dlat, double dlon, String dname, String useType) {
        if (checkMapAppsIsExist(context, "com.tencent.map")) {

            Intent intent = new Intent("android.intent.action.VIEW");

            // The origin is the current-location keyword with fromcoord=0,0; tocoord is "lat,lon"
            // in GCJ-02 and type is bus, walk, bike or drive.
            intent.setData(Uri.parse("qqmap://map/routeplan?type=" + useType + "&from=我的位置" + "&fromcoord=0,0&" + "to=" + dname
                    + "&tocoord=" + dlat + "," + dlon + "&referer=myapp"));
            context.startActivity(intent);

            return true;
        } else {
            // 未安装时提示
            Toast.makeText(context, "腾讯地图未安装", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * 检测地图应用是否安装
     */
    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed; the catch turns that, or
            // any other exception, into false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);

        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static int dp2px(Context context, float dpVal)
    {
        // Scales dp by the display density and truncates toward zero; e.g. 190 dp at density 2.0
        // gives 380 px, the height used for the choice dialog.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // This app's label resource id is resolved to its string; null is returned when the
            // lookup of the app's own package fails.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


}
