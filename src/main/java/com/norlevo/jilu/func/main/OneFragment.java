/*
 * Runs the home map screen: it shows the device position as a compass-rotated marker, offers
 * navigation and map-layer buttons, and saves the current position to the user's shake group in
 * one step. The map calls activate, which starts a location client polling every 2000 ms. Each fix
 * goes to onLocationChanged, which fills the static cur* fields and creates or moves the marker.
 * oneKeySaveLocationDefaultGroup and oneKeySaveLocation read those same static fields to build the
 * saved point. The useMoveToLocationWithMapMode flag, set by activate, onResume, onPause and
 * onTouch, decides whether the camera follows each fix or only the marker moves.
 */
package com.norlevo.jilu.func.main;

import android.app.Dialog;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogHelper;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.AnimationUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.belrovio.utils.shake.MusicUtil;
import com.belrovio.utils.shake.VibratorUtil;
import com.norlevo.jilu.R;
import com.norlevo.jilu.app.JiluApp;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.event.ShowShakeAnimEvent;
import com.norlevo.jilu.func.point.JiluAddPointActivity;
import com.norlevo.jilu.func.search.PoiKeywordSearchActivity;
import com.norlevo.jilu.func.welfare.JiluWelfareFragment;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.UpdateUserConfigParam;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.JiluUiUtil;
import com.norlevo.jilu.utils.OrientationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OneFragment extends MyBaseFragment implements LocationSource, AMapLocationListener, AMap.OnMapTouchListener {


    /**
     * Takes no arguments, so every instance starts with default field values and reads everything
     * else from stored login data.
     */
    public static OneFragment newInstance() {
        return new OneFragment();
    }

    /**
     * Title bar, whose text is set in initView.
     */
    CommonTitleView mCtv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive ShowShakeAnimEvent; it is paired with the unregister
        // call at the start of onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jilu_frag_one;
    }


    /**
     * Host for the loading view while a one-key save runs; startShakeAnim adds to it and
     * stopShakeAnim empties and hides it.
     */
    FrameLayout mFlShake;

    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores every fix while it is
     * null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    LocationSource.OnLocationChangedListener pLocationListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private UiSettings mUiSettings;
    /**
     * Static, so these values are shared by all instances and keep the last fix. Both stay 0 until
     * the first successful fix, and changeToMyLocation treats a 0 as no fix yet.
     */
    public static double curLongitude, curLatitude;
    TextureMapView mMapView = null;
    AMap aMap;
    OrientationManager orientationManager;
    /**
     * Time of the last marker rotation, used to throttle compass updates.
     */
    private long lastRotateTime;
    /**
     * Address fields change only on fixes that carry a non-empty city, so they can lag behind the
     * coordinates; a non-empty curCity is what the save thread waits for.
     */
    public static String curProvince, curCity, curDistrict, curStreet, curAddress, curAdCode;

    @Override
    public void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        mCtv.showTitle("首页");
        mFlShake = findView(R.id.fl_shake);
        mMapView = findView(R.id.map);
        // The map view must get every lifecycle call: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // setUpMap registers this fragment as the location source and turns the location layer on,
        // which makes the map call activate.
        setUpMap();
        refreshMapType();
        mIvShakeAnim = findView(R.id.iv_shake_anim);
        // Compass readings rotate the location marker; the manager is started and stopped in
        // onResume and onPause.
        orientationManager = new OrientationManager(mActivity, new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The first sensor value is used as a heading in degrees, and the marker angle is
                // set to 360 minus it; a reading of 90 gives 270.
                float value = event.values[0];
                if (locationMarker != null) {
                    long curTime = System.currentTimeMillis();
                    // Throttles rotation to at most one update per 30 ms; events at 0, 10 and 35
                    // ms update the marker at 0 and 35 only.
                    if (curTime - lastRotateTime >= 30) {
                        lastRotateTime = curTime;
                        locationMarker.setRotateAngle(360 - value);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        });
    }

    /**
     * Maps the stored map-type string to an AMap constant, and any other or null value gives the
     * normal map. If reading the stored user throws, the exception is printed and the current map
     * type is kept.
     */
    private void refreshMapType() {
        try {
            if ("卫星地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            } else if ("夜景地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            } else if ("标准地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            } else {
                aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setUpMap() {
        // As the LocationSource, this fragment receives activate and deactivate calls from the
        // map.
        aMap.setLocationSource(this);// 设置定位监听

        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // Enabling the location layer is what makes the map call activate.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Touches reach onTouch, which switches off camera-follow.
        aMap.setOnMapTouchListener(this);
    }

    @Override
    public void initEvent() {
        // Every button shares one listener that picks its action by view id.
        findView(R.id.fl_save_location).setOnClickListener(noDoubleClickListener);
        findView(R.id.menu_often).setOnClickListener(noDoubleClickListener);
        findView(R.id.menu_group).setOnClickListener(noDoubleClickListener);
        findView(R.id.menu_track).setOnClickListener(noDoubleClickListener);
        findView(R.id.sl_advance).setOnClickListener(noDoubleClickListener);
        findView(R.id.btn_layer).setOnClickListener(noDoubleClickListener);
        findView(R.id.btn_welfare).setOnClickListener(noDoubleClickListener);
        findView(R.id.iv_my_location).setOnClickListener(noDoubleClickListener);
        findView(R.id.btn_my_location_jia).setOnClickListener(noDoubleClickListener);
        findView(R.id.btn_my_location_jian).setOnClickListener(noDoubleClickListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only sets the welfare button's visibility; the map and location setup happen in
        // initView.
        getInitConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowShakeAnimEvent event) {
        // After a 500 ms delay the hint image is shown and swung. The counter of 8 gives the first
        // swing plus 8 repeats, so 9 swings of 400 ms each, about 3.6 s.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvShakeAnim.setVisibility(View.VISIBLE);
                shakeHintAnimCount = 8;
                shakeHintAnim();
            }
        }, 500);

    }

    /**
     * One swing has two 200 ms halves. The first rotates from -45 to 45 degrees about the image
     * centre while moving from -50 to 30 px, and the second reverses it. Only the end of the
     * second half checks the counter, either starting the next swing or hiding the image.
     */
    private void shakeHintAnim() {
        AnimationSet as = new AnimationSet(true);
        RotateAnimation ra = AnimationUtils.getRotateAnimation(-45f, 45f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 200, null);
        // The float constructor uses absolute pixel offsets, so the swing distance does not scale
        // with the image size.
        Animation translateAnimation = new TranslateAnimation(-50.0f, 30.0f, 0.0f, 0.0f);

        translateAnimation.setDuration(200);

        as.addAnimation(ra);
        as.addAnimation(translateAnimation);
        // The duration set on the AnimationSet matches its children, so rotation and movement
        // finish together.
        as.setDuration(200);

        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second half is built in the first half's end callback, so the two halves
                // always run one after the other.
                AnimationSet as = new AnimationSet(true);
                RotateAnimation ra = AnimationUtils.getRotateAnimation(45f, -45f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, 200, null);
                Animation translateAnimation = new TranslateAnimation(30.0f, -50.0f, 0.0f, 0.0f);

                translateAnimation.setDuration(200);

                as.addAnimation(ra);
                as.addAnimation(translateAnimation);
                as.setDuration(200);

                as.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Decrements before recursing; when the count reaches 0 the next end hides
                        // the image, so a fresh event restarts the sequence at 8.
                        if (shakeHintAnimCount > 0) {
                            shakeHintAnimCount--;
                            shakeHintAnim();
                        } else {
                            mIvShakeAnim.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Clearing first drops the finished half before the next one is attached.
                mIvShakeAnim.clearAnimation();
                mIvShakeAnim.startAnimation(as);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mIvShakeAnim.clearAnimation();
        mIvShakeAnim.startAnimation(as);
    }

    private ImageView mIvShakeAnim;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler();
    /**
     * Swings left after the current one; onEvent sets it and shakeHintAnim counts it down.
     */
    int shakeHintAnimCount = 0;

    /**
     * The welfare button is shown when the init config flag equals "yes" or the user's role equals
     * the role string tested here, and hidden otherwise. If either lookup throws, the exception is
     * printed and the visibility is left unchanged.
     */
    void getInitConfig() {
        try {
            if ("yes".equals(JiluSpUtils.getInitConfig().welfare) || "管理员".equals(JiluSpUtils.getLoginUser().getUserConfig().getRole())) {
                findView(R.id.btn_welfare).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.btn_welfare).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the loading animation, then reads the shake group id. A null or 0 id shows a toast
     * and schedules the animation to stop. Otherwise a background thread waits for an address and
     * then saves on the UI thread.
     */
    public void oneKeySaveLocationDefaultGroup(String namePrefix) {
        startShakeAnim();
        Long gid = JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId();
        if (gid != null && gid != 0) {
            new Thread() {
                @Override
                public void run() {
                    // wait until a location with city info is available, or the fragment is gone
                    while (true) {
                        try {
                            if (!RegUtils.isEmpty(curCity)) {
                                break;
                            }
                            if (!isAdded()) {
                                return;
                            }
                            // Polls once per second, so the save can start up to a second after
                            // the first fix with a city. An exception, including an interrupt, is
                            // printed and the loop keeps polling.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Returns to the UI thread because oneKeySaveLocation shows dialogs and
                    // changes views.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            oneKeySaveLocation(gid, namePrefix);
                        }
                    });
                }
            }.start();
        } else {
            UiUtils.showToastLong(mActivity, "很抱歉，未找到默认分组，无法保存位置！请联系管理员 或 填写意见反馈");
            stopShakeAnim();
        }
    }

    /**
     * Each call inflates and adds another loading view; stopShakeAnim later removes all of them at
     * once.
     */
    private void startShakeAnim() {
        mFlShake.setVisibility(View.VISIBLE);
        // A 200 ms vibration marks the start of the save.
        VibratorUtil.vibrate(mActivity, 200);
        View shakeView = View.inflate(mActivity, R.layout.jilu_shake_view, null);
        ImageView mIvShake = shakeView.findViewById(R.id.iv_shake);
        mFlShake.addView(shakeView);
        int resId = R.drawable.jilu_shake_loading;
        // Glide plays the loading resource as an animated GIF in the new view.
        Glide.with(mActivity).asGif().load(resId).into(mIvShake);
    }

    private void stopShakeAnim() {
        // Removal is delayed by 1000 ms, so the loading view stays up for a second after the
        // result.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlShake.removeAllViews();
                mFlShake.setVisibility(View.GONE);
            }
        }, 1000);
    }


    /**
     * Builds the point from the static cur* fields, with the prefix as name, isOften set to 1,
     * coverImage "0" and no files. On success it broadcasts a refresh, clears the loading UI, and
     * shows a dialog naming the target group, using an empty name if the group is not found
     * locally. That dialog closes itself after 2.5 s.
     */
    private void oneKeySaveLocation(Long gid, String namePrefix) {
        AddPointParam param = new AddPointParam();
        param.userId = JiluSpUtils.getLoginUser().getId();
        param.groupId = gid;
        param.longitude = curLongitude;
        param.latitude = curLatitude;

        param.province = curProvince;
        param.city = curCity;
        param.district = curDistrict;
        param.street = curStreet;
        param.address = curAddress;
        param.adcode = curAdCode;

        param.name = namePrefix;

        param.isOften = 1;

        // An empty map, so no image is uploaded with this point.
        Map<String, String> fileMap = new LinkedHashMap<>();

        param.coverImage = "0";

        JiluBiz.addPoint(mActivity, true, param, fileMap, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                // Tells subscribers that the user's point count has changed.
                EventBus.getDefault().post(new RefreshUiEvent(RefreshUiEvent.REFRESH_MY_POINT_NUM));

                stopShakeAnim();
                hideProgressDialog();
                Group sg = JiluSpUtils.getLoginUserGroupByGroupId(param.groupId);
                String s = sg != null ? sg.getName() : "";

                Dialog dialog = DialogHelper.showCustomDialog(mActivity, R.layout.jilu_dialog_homepage_one_key_success);
                TextView tvContent = dialog.findViewById(R.id.tv_content);
                tvContent.setText("已保存至：" + s);

                // The dialog dismisses itself after 2500 ms unless it was already closed.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, 2500);

                // The sound plays only when the prefix contains 摇, so the same save path can run
                // without it.
                if (namePrefix != null && namePrefix.contains("摇")) {
                    MusicUtil.playEasyMusic(mActivity, R.raw.shuidi);
                }

            }

            // Failure clears the same UI as success, then shows the server message in a toast.
            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                stopShakeAnim();
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                stopShakeAnim();
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, e.getMessage());
            }
        });
    }

    /**
     * One handler for all home buttons, dispatching on the clicked view's id.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.fl_save_location == vid) {
                // The add-point screen opens only when JiluUiUtil.canAddPoint allows it.
                if (JiluUiUtil.canAddPoint(mActivity)) {
                    JiluAddPointActivity.start(mActivity);
                }
            } else if (R.id.menu_often == vid) {
                MyOneFragmentActivity.start(mActivity, JiluOftenFragment.class);
            } else if (R.id.menu_group == vid) {
                MyOneFragmentActivity.start(mActivity, ThreeFragment.class);
            } else if (R.id.menu_track == vid) {
            } else if (R.id.sl_advance == vid) {
                PoiKeywordSearchActivity.start(mActivity);
            } else if (R.id.iv_my_location == vid) {
                changeToMyLocation();
            } else if (R.id.btn_my_location_jia == vid) {
                jiaZoom();
            } else if (R.id.btn_my_location_jian == vid) {
                jianZoom();
            } else if (R.id.btn_layer == vid) {
                // The layer dialog marks the current map type. A choice is sent to the server, and
                // the map changes only in the success callback.
                Dialog dialog = DialogHelper.showCustomDialog(mActivity, R.layout.jilu_dialog_home_layer);
                NoDoubleClickListener dialogClickListener = new NoDoubleClickListener(){
                    @Override
                    protected void onNoDoubleClick(View v) {
                        int vid = v.getId();
                        // Defaults to the normal-map string, so a click from an unmatched id saves
                        // the normal type.
                        String mapType = "标准地图";
                        if (R.id.item_normal == vid) {
                            mapType = "标准地图";
                        } else if (R.id.item_night == vid) {
                            mapType = "夜景地图";
                        } else if (R.id.item_satellite == vid) {
                            mapType = "卫星地图";
                        }

                        UpdateUserConfigParam param = new UpdateUserConfigParam();
                        param.userConfigId = JiluSpUtils.getLoginUser().getUserConfig().getId();
                        param.userId = JiluSpUtils.getLoginUser().getId();
                        param.mapType = mapType;

                        // The dialog closes before the request, so a failed update leaves the map
                        // type unchanged with no visible feedback here.
                        dialog.dismiss();
                        JiluBiz.updateUserConfig(mActivity, false,param, new BizListener<CommonResp<User>>() {
                            @Override
                            public void onBusinessSuccess(CommonResp<User> body) {
                                // refreshMapType re-reads the type from the stored login user, so
                                // the map changes only if that stored config now holds the new
                                // value.
                                refreshMapType();
                            }
                        });
                    }
                };
                dialog.findViewById(R.id.item_normal).setOnClickListener(dialogClickListener);
                dialog.findViewById(R.id.item_night).setOnClickListener(dialogClickListener);
                dialog.findViewById(R.id.item_satellite).setOnClickListener(dialogClickListener);


                // All three checkmarks are hidden first, then exactly one is shown, with normal as
                // the fallback and as the result for any unknown stored value.
                dialog.findViewById(R.id.iv_normal).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.iv_night).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.iv_satellite).setVisibility(View.INVISIBLE);

                try {
                    if ("卫星地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                        dialog.findViewById(R.id.iv_satellite).setVisibility(View.VISIBLE);
                    } else if ("夜景地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                        dialog.findViewById(R.id.iv_night).setVisibility(View.VISIBLE);
                    } else if ("标准地图".equals(JiluSpUtils.getLoginUser().getUserConfig().getMapType())) {
                        dialog.findViewById(R.id.iv_normal).setVisibility(View.VISIBLE);
                    } else {
                        dialog.findViewById(R.id.iv_normal).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (R.id.btn_welfare == vid) {
                MyOneFragmentActivity.start(mActivity, JiluWelfareFragment.class);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering first stops any further events reaching this instance while it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The location client is destroyed here only if deactivate has not already destroyed it
        // and set it to null.
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Resuming turns camera-follow back on, so a pan made before pausing is not kept.
        useMoveToLocationWithMapMode = true;
        orientationManager.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // While paused, fixes move only the marker and not the camera.
        useMoveToLocationWithMapMode = false;
        orientationManager.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are not passed on to mListener; this class draws its own marker instead.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                curLongitude = amapLocation.getLongitude();
                curLatitude = amapLocation.getLatitude();
                // Coordinates change on every success, but the address fields change only when the
                // city is non-empty.
                if (RegUtils.isNoEmpty(amapLocation.getCity())) {
                    curProvince = amapLocation.getProvince();
                    curCity = amapLocation.getCity();
                    curDistrict = amapLocation.getDistrict();
                    curStreet = amapLocation.getStreet();
                    curAddress = amapLocation.getAddress();
                    curAdCode = amapLocation.getAdCode();
                }
                LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // The first fix creates a centre-anchored marker and jumps the camera to it; later
                // fixes move the existing marker.
                if (locationMarker == null) {
                    locationMarker = aMap.addMarker(new MarkerOptions().
                            position(latLng).
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.jilu_map_location_icon2)).
                            anchor(0.5f, 0.5f));
                    changeToMyLocation();
                } else {
                    // In follow mode the camera pans to the fix; otherwise only the marker is
                    // repositioned.
                    if (useMoveToLocationWithMapMode) {
                        startMoveLocationAndMap(latLng);
                    } else {
                        startChangeLocation(latLng);
                    }
                }

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * setPosition is skipped when the new position equals the marker's current one.
     */
    private void startChangeLocation(LatLng latLng) {
        if (locationMarker != null) {
            LatLng curLatlng = locationMarker.getPosition();
            if (curLatlng == null || !curLatlng.equals(latLng)) {
                locationMarker.setPosition(latLng);
            }
        }
    }

    Marker locationMarker;
    boolean isFirstLocation = true;
    Projection projection;
    MyCancelCallback myCancelCallback = new MyCancelCallback();

    /**
     * The marker is pinned to its current screen pixel, then the camera animates for 1000 ms to
     * the new point. The callback gives the marker back its geographic position at the target when
     * the animation ends.
     */
    private void startMoveLocationAndMap(LatLng latLng) {
        if (projection == null) {
            projection = aMap.getProjection();
        }
        if (locationMarker != null && projection != null) {
            LatLng markerLocation = locationMarker.getPosition();
            Point screenPosition = aMap.getProjection().toScreenLocation(markerLocation);
            locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        }
        // One shared callback object is used, so a newer fix replaces the target, and a cancelled
        // earlier animation still leaves the marker at the newest target.
        myCancelCallback.setTargetLatlng(latLng);
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000, myCancelCallback);
    }

    /**
     * Both outcomes set the same position, so the marker reaches the target whether the camera
     * move completes or is interrupted.
     */
    class MyCancelCallback implements AMap.CancelableCallback {
        LatLng targetLatlng;

        public void setTargetLatlng(LatLng latlng) {
            targetLatlng = latlng;
        }

        @Override
        public void onFinish() {
            if (locationMarker != null && targetLatlng != null) {
                locationMarker.setPosition(targetLatlng);
            }
        }

        @Override
        public void onCancel() {
            if (locationMarker != null && targetLatlng != null) {
                locationMarker.setPosition(targetLatlng);
            }
        }
    }

    /**
     * Camera-follow flag: true after activate or onResume, false after onPause or any map touch.
     */
    boolean useMoveToLocationWithMapMode = true;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        Log.i("amap", "onTouch 关闭地图和小蓝点一起移动的模式");
        useMoveToLocationWithMapMode = false;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // On the first activation this does nothing, because the coordinates are still 0; after a
        // re-activation it jumps to the last fix.
        changeToMyLocation();
        useMoveToLocationWithMapMode = true;
        mListener = listener;
        // A client is created only when none exists; deactivate sets it to null so the next
        // activate builds a fresh one.
        if (mlocationClient == null) {
            // The client is built with the application context rather than the hosting activity.
            mlocationClient = new AMapLocationClient(JiluApp.APP_CONTEXT);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒,默认为2000ms
            mLocationOption.setInterval(2000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first makes any late fix be ignored by onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Skips the move when either coordinate is 0. Otherwise it jumps without animation to zoom 18,
     * tilt 30 and bearing 0 at the last fix.
     */
    private void changeToMyLocation() {
        if (curLongitude == 0 || curLatitude == 0)
            return;
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                new LatLng(curLatitude, curLongitude), 18, 30, 0));
        aMap.moveCamera(mCameraUpdate);
    }

    private void jiaZoom() {
        // Zooms in one level immediately, with no animation.
        aMap.moveCamera(CameraUpdateFactory.zoomIn());
    }

    private void jianZoom() {
        // Zooms out one level immediately, with no animation.
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
    }
}
