/*
 * Launches routing to a fixed destination in one of three map apps by building each app's URI
 * scheme and firing an ACTION_VIEW intent. showNavigationChooseDialog maps the traffic mode to
 * each app's own mode token and checks which apps are installed. It then either opens the app
 * named by naviType directly or shows a bottom chooser whose entries call the same open methods.
 * Each open method rechecks installation itself and returns whether it called startActivity, so
 * the chooser is dismissed only after an intent was sent. Coordinates arrive as GCJ-02 and pass
 * through PositionUtils.gcj02_To_Bd09 only on the Baidu path.
 */
package com.belrovio.ui.dialog;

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

import com.belrovio.ui.R;

public class NavigationHelper {

    /**
     * Values for naviType; any other value, including NAVI_TYPE_INQUIRY or null, falls through to
     * the chooser dialog.
     */
    public static final String NAVI_TYPE_GAODE = "高德地图";
    public static final String NAVI_TYPE_BAIDU = "百度地图";
    public static final String NAVI_TYPE_TENGXUN = "腾讯地图";
    public static final String NAVI_TYPE_INQUIRY = "每次询问";

    /**
     * Values for trafficType; a value matching none of them keeps the bus tokens set as defaults
     * below.
     */
    public static final String TRAFFIC_TYPE_DRIVE = "驾车";
    public static final String TRAFFIC_TYPE_WALK = "步行";
    public static final String TRAFFIC_TYPE_CYCLING = "骑行";
    public static final String TRAFFIC_TYPE_BUS = "公交";


    /**
     * gcj02Long comes before gcj02Lat here, while every open method takes latitude first, so each
     * call below passes them in swapped order.
     */
    public static void showNavigationChooseDialog(final Activity activity, final double gcj02Long, final double gcj02Lat,
                                                  String trafficType, String naviType ) {

        // The defaults equal the bus tokens, so a null or unknown trafficType routes as transit in
        // all three apps.
        String GAODE_TYPE = "1";
        String BAIDU_TYPE = "transit";
        String TENGXUN_TYPE = "bus";

        // Each branch picks one token per app; for example "步行" gives Gaode "1", Baidu "walking"
        // and Tencent "walk", so walking and bus send the same Gaode value.
        if (TRAFFIC_TYPE_BUS.equals(trafficType)){
            GAODE_TYPE = "1";
            BAIDU_TYPE = "transit";
            TENGXUN_TYPE = "bus";
        }else if(TRAFFIC_TYPE_WALK.equals(trafficType)){
            GAODE_TYPE = "1";
            BAIDU_TYPE = "walking";
            TENGXUN_TYPE = "walk";
        }else if (TRAFFIC_TYPE_CYCLING.equals(trafficType)){
            GAODE_TYPE = "OnRideNavi";
            BAIDU_TYPE = "riding";
            TENGXUN_TYPE = "bike";
        }else if (TRAFFIC_TYPE_DRIVE.equals(trafficType)){
            GAODE_TYPE = "0";
            BAIDU_TYPE = "driving";
            TENGXUN_TYPE = "drive";
        }

        // Final copies let the anonymous click listeners below capture the chosen tokens.
        final String finalGAODE_TYPE = GAODE_TYPE;
        final String finalBAIDU_TYPE = BAIDU_TYPE;
        final String finalTENGXUN_TYPE = TENGXUN_TYPE;



        // Installation is probed once here for the early exit and the chooser coloring; the open
        // methods probe again when they run.
        boolean loadGaodeMap = checkMapAppsIsExist(activity, "com.autonavi.minimap");
        boolean loadBaiduMap = checkMapAppsIsExist(activity, "com.baidu.BaiduMap");
        boolean loadTencentapp = checkMapAppsIsExist(activity, "com.tencent.map");

        // Only when all three apps are missing does the method stop with a toast; one installed
        // app is enough to continue.
        if ((!loadGaodeMap) && (!loadBaiduMap) && (!loadTencentapp)) {
            Toast.makeText(activity, "请先下载导航软件（高德地图、百度地图、腾讯地图）其中一个即可。", Toast.LENGTH_LONG).show();
            return;
        }

        // A direct choice skips the dialog, so if that app is missing while another is installed,
        // the open method's own toast is the only feedback.
        if (NAVI_TYPE_GAODE.equals(naviType)){
            boolean gaodeSuccess = openGaoDeMap(activity, gcj02Lat, gcj02Long, "",finalGAODE_TYPE);
            if (gaodeSuccess){
            }
        }else if (NAVI_TYPE_BAIDU.equals(naviType)){
            // Baidu receives the converted point, read through getWgLat and getWgLon, instead of
            // the GCJ-02 values the other two apps get.
            Gps gps = PositionUtils.gcj02_To_Bd09(gcj02Lat, gcj02Long);
            boolean baiduSuccess = openBaiduMap(activity, gps.getWgLat(),gps.getWgLon(), "", finalBAIDU_TYPE);
            if (baiduSuccess ){
            }
        }else if (NAVI_TYPE_TENGXUN.equals(naviType)){
            boolean tencentSuccess = openTencent(activity,gcj02Lat, gcj02Long, "", finalTENGXUN_TYPE);
            if (tencentSuccess) {
            }
        }else {
            // The sheet height is 190dp converted to pixels through dp2px.
            final Dialog dialog = DialogUtils.showBottomSlideDialog(activity, R.layout.mui_dialog_navigation_choose, dp2px(activity, 190.0F));
            dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is dismissed only when the open call succeeds, so after a not-installed
            // toast the user can still pick another entry.
            dialog.findViewById(R.id.tv_gaode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean gaodeSuccess = openGaoDeMap(activity, gcj02Lat, gcj02Long, "",finalGAODE_TYPE);
                    if (gaodeSuccess){
                        dialog.dismiss();
                    }
                }
            });
            dialog.findViewById(R.id.tv_baidu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gps gps = PositionUtils.gcj02_To_Bd09(gcj02Lat, gcj02Long);
                    boolean baiduSuccess = openBaiduMap(activity, gps.getWgLat(),gps.getWgLon(), "", finalBAIDU_TYPE);
                    if (baiduSuccess ){
                        dialog.dismiss();
                    }
                }
            });
            dialog.findViewById(R.id.tv_tencent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean tencentSuccess = openTencent(activity,gcj02Lat, gcj02Long, "", finalTENGXUN_TYPE);
                    if (tencentSuccess) {
                        dialog.dismiss();
                    }
                }
            });

            // Entries for missing apps only get a different text color; their listeners stay
            // active and tapping them shows the not-installed toast.
            if (!loadGaodeMap) {
                TextView tvGaode = dialog.findViewById(R.id.tv_gaode);
                tvGaode.setTextColor(Color.parseColor("#E1E1E1"));
            }
            if (!loadBaiduMap) {
                TextView tvBaidu = dialog.findViewById(R.id.tv_baidu);
                tvBaidu.setTextColor(Color.parseColor("#E1E1E1"));
            }
            if (!loadTencentapp) {
                TextView tvTencent = dialog.findViewById(R.id.tv_tencent);
                tvTencent.setTextColor(Color.parseColor("#E1E1E1"));
            }
        }
    }



    /***
     * 打开高德地图导航功能
     *
     * @param context
     * @param dlat    纬度
     * @param dlon    经度
     * @param dname   终点名称
     */
    public static boolean openGaoDeMap(Context context, double dlat, double dlon, String dname, String useType ) {
        // Starts true and turns false only when the package check fails, so it is true whenever
        // startActivity was called.
        boolean checkMap = true;
        if (checkMapAppsIsExist(context, "com.autonavi.minimap")) {
            Intent intent = new Intent("android.intent.action.VIEW");


            // Only the cycling token "OnRideNavi" contains "OnRide", so only cycling uses the
            // openFeature URI with rideType=elebike; every other token is sent as the t parameter
            // of the route URI.
            if (useType.contains("OnRide")) {//骑行
                String dat = "amapuri://openFeature?featureName=" + useType + "&rideType=elebike&sourceApplication="
                        + getAppName(context) + "&lat=" + dlat + "&lon=" + dlon + "&dev=" + "0";

                intent.setData(Uri.parse(dat));
            } else { //驾车，公交，步行
                intent.setData(Uri.parse("androidamap://route?sourceApplication="
                        + getAppName(context) + "&dlat=" + dlat + "&dlon=" + dlon + "&dev=" + "0" + "&t=" + useType));
            }

            // Setting the package restricts the intent to the Gaode app rather than any handler of
            // the scheme.
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory("android.intent.category.DEFAULT");
            context.startActivity(intent);
        } else {
            checkMap = false;
            Toast.makeText(context, "高德地图未安装", Toast.LENGTH_LONG).show();
        }
        return checkMap;
    }

    /***
     * 打开百度地图导航
     *
     * @param context
     */
    public static boolean openBaiduMap(Context context, double dlat, double dlon, String dname, String useType ) {
        boolean checkMap = true;
        if (checkMapAppsIsExist(context, "com.baidu.BaiduMap")) {
            // With dname "", dlat 31.2, dlon 121.5 and mode "walking" the destination becomes
            // "name:|latlng:31.2,121.5&mode=walking"; no package is set, so the scheme alone
            // selects the handler.
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:"
                    + dname + "|latlng:" + dlat + "," + dlon + "&mode=" + useType + "&sy=0&index=0&target=1"));
            context.startActivity(intent); // 启动调用
        } else {
            checkMap = false;
            Toast.makeText(context, "百度地图未安装", Toast.LENGTH_LONG).show();
        }
        return checkMap;
    }


    /***
     * 打开腾讯地图导航
     *
     * @param context
     * @param dlat    纬度
     * @param dlon    经度
     * @param dname   终点名称
     */
    public static boolean openTencent(Context context, double dlat, double dlon, String dname, String useType) {
        boolean checkMap = true;
        if (checkMapAppsIsExist(context, "com.tencent.map")) {
            // The origin is given as 我的位置 with fromcoord=0,0, and for dname "", lat 31.2, lon
            // 121.5 the target reads "to=&tocoord=31.2,121.5"; like Baidu, the intent has no
            // package.
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("qqmap://map/routeplan?type="+useType+"&from=我的位置" + "&fromcoord=0,0" + "&to="
                    + dname + "&tocoord=" + dlat + "," + dlon + "&referer=myapp"));
            context.startActivity(intent);
        } else {
            checkMap = false;
            Toast.makeText(context, "腾讯地图未安装", Toast.LENGTH_LONG).show();
        }
        return checkMap;
    }


    /**
     * 检查手机是否安装了地图
     *
     * @param packagename
     * @return true 表示以安转 false　表示未安装
     */
    public static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; any exception is
            // caught and reported as not installed.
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

    /**
     * dp 转 px
     *
     * @param context
     * @param dpVal
     */
    public static int dp2px(Context context, float dpVal) {
        // Scales by the display density and truncates; 190dp at density 2.0 gives 380 px, and at
        // 1.5 gives 285.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * 用来获取手机中的应用的名字，高德地图会用到。
     */
    public static String getAppName(Context context) {
        String result = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // The label comes from this app's own labelRes; if the package lookup throws
            // NameNotFoundException the method returns null, which openGaoDeMap then concatenates
            // into sourceApplication.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            result = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


}
