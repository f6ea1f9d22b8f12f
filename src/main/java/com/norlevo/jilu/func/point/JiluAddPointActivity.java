/*
 * Screen that records a new location point or edits an existing one, with a name, a remark, a
 * group, often and open flags, an open type and a limited set of photos. The intent picks the
 * mode: a nonzero pointId loads the point from the server for editing, an AdvanceSaveParam
 * supplies a preset location, and otherwise the location is copied from OneFragment's static
 * fields and polled until a city appears. onCreate runs initView, initEvent and initData in that
 * order, and all three share the cur* location fields, the mData image list with its "+" add tile,
 * coverIndex and deleteImageList. The save button checks the coordinates, builds an add or update
 * request with the local images to upload, sends it through JiluBiz and closes the screen on
 * success.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.activity.SimpleActivity;
import com.belrovio.ui.adapter.recyclerview.ItemViewDelegate;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.ui.widget.edittext.FilterEditText;
import com.belrovio.utils.DensityUtils;
import com.belrovio.utils.FilePathUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.PermissionUtils;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.suke.widget.SwitchButton;
import com.norlevo.jilu.R;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.main.OneFragment;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.UpdatePointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragmentActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TResult;

/**
 * 记录新点
 * 对于不同角色级别的用户，可控制点附带图片的数量
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "rawtypes"})
public class JiluAddPointActivity extends TakePhotoFragmentActivity {
    private static final String TAG = JiluAddPointActivity.class.getSimpleName();
    // Serializable location snapshot carried in the "param" intent extra. setAdvanceLocation
    // copies each field into the matching cur* field. When it is present the screen runs in preset
    // mode: the title becomes "预存位置", the refresh icon is hidden and the location row gets no
    // click listener.
    public static class AdvanceSaveParam implements Serializable{
        public double curLatitude;
        public double curLongitude;
        public String curProvince;
        public String curCity;
        public String curDistrict;
        public String curStreet;
        public String curAddress;
        public String curAdCode;

        public AdvanceSaveParam(double curLatitude, double curLongitude, String curProvince, String curCity, String curDistrict, String curStreet, String curAddress, String curAdCode) {
            this.curLatitude = curLatitude;
            this.curLongitude = curLongitude;
            this.curProvince = curProvince;
            this.curCity = curCity;
            this.curDistrict = curDistrict;
            this.curStreet = curStreet;
            this.curAddress = curAddress;
            this.curAdCode = curAdCode;
        }
    }

    // Opens plain new-point mode. With no extras, pointId reads as 0 and defOpen as false.
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, JiluAddPointActivity.class);
        activity.startActivity(intent);
    }

    // Same as plain new-point mode, except that defOpen sets the open switch's starting state and
    // whether the open-type row is shown.
    public static void start(Activity activity,boolean defOpen) {
        Intent intent = new Intent(activity, JiluAddPointActivity.class);
        intent.putExtra("defOpen",defOpen);
        activity.startActivity(intent);
    }

    /**
     * update point
     *
     * @param activity
     * @param pointId  点id
     */
    public static void start(Activity activity, long pointId) {
        // Any nonzero pointId makes initView set isUpdate. initData then loads the point from the
        // server, and saving calls the update endpoint instead of the add endpoint.
        Intent intent = new Intent(activity, JiluAddPointActivity.class);
        intent.putExtra("pointId", pointId);
        activity.startActivity(intent);
    }

    /**
     * 预先保存，由主页面带过来
     *
     * @param activity
     * @param param
     */
    public static void start(Activity activity, AdvanceSaveParam param) {
        Intent intent = new Intent(activity, JiluAddPointActivity.class);
        // Read back in initView with getSerializableExtra and a cast. If that read fails, param
        // stays null and the screen falls back to plain new-point mode.
        intent.putExtra("param", param);
        activity.startActivity(intent);
    }

    Activity mActivity;
    ProgressDialog pd;
    CommonTitleView mCtv;
    FilterEditText mEtPointName;
    FilterEditText mEtPointRemark;
    TextView mTvLocation;
    TextView mTvGroup;
    TextView mTvOpenType;
    SwitchButton mCbOften;
    SwitchButton mCbOpen;
    RecyclerView mRvImg;
    // Holds image entries as strings tagged "local:" plus a file path or "net:" plus a server
    // image name. It also holds at most one "+" sentinel, which updateImgList adds for the add
    // tile. The adapter wraps this list directly, so adapter positions are mData indexes.
    List<Object> mData = new ArrayList<>();
    MultiItemTypeAdapter<Object> mAdapter;
    AdvanceSaveParam param;
    PermissionUtils permissionUtils;

    // Default photo limit. initView may replace it with a number taken from the user's role.
    int maxImgNum = 6;
    int maxImgSize = 1572864;//压缩到最大1.5MB
    int maxImgPx = 1500;//压缩到最大尺寸分辨率
    // Set only from pointId in initView. It chooses getPointDetail over the location setup, the
    // update call over the add call, and the group lookup branch in setGroupInfo.
    boolean isUpdate = false;
    long pointId;//此id不为0，即为修改节点模式


    // Current location of the point. It is filled from the server detail, the preset param or
    // OneFragment's statics, shown in mTvLocation, and sent unchanged in both save requests.
    public String curProvince;
    public String curCity;
    public String curDistrict;
    public String curStreet;
    public String curAddress;
    public String curAdCode;
    public double curLongitude;
    public double curLatitude;
    long curGroupId;
    String curGroupName;
    // These prefixes tag where each mData image came from. The adapter, preview, delete and upload
    // code use them to decide between loading a file and building a URL from
    // JiluSpUtils.getImgPrefix().
    final String IMG_PREFIX_LOCAL = "local:";
    final String IMG_PREFIX_NET = "net:";

    List<Group> groups;

    List<String> deleteImageList = new ArrayList<>();//需要删除的图片名称

    // This is an index into mData. Deletions keep it in step, and it is sent as the string
    // coverImage.
    int coverIndex = 0;//封面图片索引，0为第一张图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView reads the intent and creates the views and adapter,
        // initEvent attaches listeners to them, and initData fills the data and may finish the
        // screen.
        super.onCreate(savedInstanceState);
        mActivity = this;
        SimpleActivity.setFullScreenHasStatusBar(this);
        setContentView(getLayoutId());

        initView(savedInstanceState);

        initEvent();

        initData(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.jilu_act_point;
    }

    protected void initView(Bundle savedInstanceState) {
        try {
            // A role such as "user_3" sets the photo limit to 3. "user_0" or a role without the
            // prefix keeps the limit at 6. A non-numeric suffix throws, and the catch below resets
            // the limit to 6.
            String role=JiluSpUtils.getLoginUser().getUserConfig().getRole();
            if(RegUtils.isNoEmpty(role)&&role.startsWith("user_")){
                int inum= Integer.valueOf(role.substring("user_".length()));
                if(inum>0){
                    maxImgNum=inum;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            maxImgNum=6;
        }

        try {
            param = (AdvanceSaveParam) getIntent().getSerializableExtra("param");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pointId = getIntent().getLongExtra("pointId", 0);
        if (pointId != 0) {
            isUpdate = true;
        }
        mCtv = findView(R.id.in_title);
        // The left button goes back. The right "保存" text clicks the bt_save view, so both save
        // controls go through noDoubleClickListener's save branch.
        mCtv.showLeftImgRightTxtAndTitle(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 onBackPressed();
                                             }
                                         },
                new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        findView(R.id.bt_save).performClick();
                    }
                }, isUpdate ? "修改位置" : "保存位置");
        mCtv.getTv_right().setText("保存");
        // In preset mode the location is fixed by param, so the refresh icon is hidden, and
        // initEvent leaves the location row without a listener.
        if (param != null) {
            mCtv.getTv_title().setText("预存位置");
            findView(R.id.iv_refresh).setVisibility(View.GONE);
        }

        mEtPointName = findView(R.id.et_point_name);
        mEtPointName.setMaxLengthFilter(50);
        mEtPointRemark = findView(R.id.et_point_remark);
        mEtPointRemark.setMaxLengthFilter(200);
        mTvLocation = findView(R.id.tv_location);
        mTvGroup = findView(R.id.tv_group);
        mTvOpenType = findView(R.id.tv_open_type);
        mCbOften = findView(R.id.cb_often);
        mCbOften.setChecked(true);//默认常住
        mCbOpen = findView(R.id.cb_open);
        try {
            // The open-type row is visible only while the open switch is on. The switch listener
            // in initEvent keeps it that way afterwards.
            defOpen = getIntent().getBooleanExtra("defOpen", false);
            mCbOpen.setChecked(defOpen);//依据传入参数调整默认开放状态
            findView(R.id.rl_open_type).setVisibility(mCbOpen.isChecked() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mRvImg = findView(R.id.rv_img);
        // Three columns per row. updateImgList sets the grid's height explicitly at 105dp per row.
        mRvImg.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mAdapter = new MultiItemTypeAdapter<Object>(mActivity, mData);
        // Delegate for every entry other than the "+" sentinel, drawing the image and the cover
        // badge.
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_add_point_img;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                if ("+".equals(item)) {
                    return false;
                }
                return true;
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                ImageView mIvImg = holder.getView(R.id.iv_img);
                String imgPath;
                // Any entry without the local prefix is treated as a server image: the "net:" part
                // is stripped and the server image prefix is joined in front.
                if ((item + "").startsWith(IMG_PREFIX_LOCAL)) {
                    imgPath = item.toString().substring(IMG_PREFIX_LOCAL.length());
                    GlideUtils.loadFileImg(mActivity, imgPath, R.drawable.item_bg_white, mIvImg);
                } else {
                    imgPath = item.toString().substring(IMG_PREFIX_NET.length());
                    GlideUtils.loadNetImg(mActivity, JiluSpUtils.getImgPrefix() + imgPath, R.drawable.item_bg_white, mIvImg);
                }

                // Only the tile whose position equals coverIndex shows the cover badge.
                // updateImgList calls notifyDataSetChanged, so the badge moves after the cover
                // changes.
                if (position == coverIndex) {
                    holder.getView(R.id.tv_cover).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_cover).setVisibility(View.GONE);
                }
            }
        });
        // Delegate for the "+" add tile. Its layout is static, so convert does nothing, and
        // onItemClick handles taps on it.
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_add_point_jia;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                if ("+".equals(item)) {
                    return true;
                }
                return false;
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
            }
        });
        mRvImg.setAdapter(mAdapter);
    }

    protected void initEvent() {
        // Keeps the open-type row in step with the switch after its first state is set in initView
        // or getPointDetail.
        mCbOpen.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                findView(R.id.rl_open_type).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes mData directly, because the adapter wraps that list.
                final Object item = mData.get(position);
                if ("+".equals(item)) {//添加图片
                    DialogUtils.showItemsDialog(mActivity, new String[]{"拍照", "从相册选取"}, new DialogUtils.DialogItemsListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            TakePhoto takePhoto = getTakePhoto();
                            // Every pick is compressed to at most maxImgSize bytes (1.5 MB) and
                            // maxImgPx pixels. The compressed path then arrives in takeSuccess.
                            CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(maxImgSize).setMaxPixel(maxImgPx).create();
                            takePhoto.onEnableCompress(compressConfig, true);
                            File dir = new File(FilePathUtils.getExternalCacheDirPath(mActivity) + "/jilu/cache/img");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The capture file is named by the current milliseconds, so each photo
                            // gets a new file in the cache folder created above. Gallery picks do
                            // not use this Uri.
                            File file = new File((FilePathUtils.getExternalCacheDirPath(mActivity) + "/jilu/cache/img/" + System.currentTimeMillis() + ".jpg"));
                            Uri outPutUri = Uri.fromFile(file);
                            if (index == 0) {
                                takePhoto.onPickFromCapture(outPutUri);
                            } else {
                                takePhoto.onPickFromGallery();
                            }
                        }
                    });
                } else {//预览大图
                    // Builds the preview list without "+". Server entries become full URLs, local
                    // entries are passed with their "local:" prefix intact, and the tapped
                    // position is the starting page.
                    List<String> imagePathList = new ArrayList<>();
                    for (Object o : mData) {
                        if (!"+".equals(o)) {
                            if (o.toString().startsWith(IMG_PREFIX_NET)) {
                                o = JiluSpUtils.getImgPrefix() + o.toString().substring(IMG_PREFIX_NET.length());
                            }
                            imagePathList.add((String) o);
                        }
                    }
                    JiluImagesDetailActivity.start(mActivity, imagePathList, position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                final Object item = mData.get(position);
                if (!"+".equals(item)) {
                    // A long press on an image offers "set as cover" or "delete". A long press on
                    // "+" shows nothing, and the method still returns true.
                    DialogUtils.showItemsDialog(mActivity, new String[]{"设为封面", "删除"}, new DialogUtils.DialogItemsListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int index) {
                            dialog.dismiss();
                            if (index == 0) {
                                // The cover is stored as an mData position. updateImgList redraws
                                // the grid so the badge moves.
                                coverIndex = position;
                                updateImgList();
                            } else if (index == 1) {
                                DialogUtils.showDialogConfirmCancel(mActivity, "确认删除吗？", new DialogUtils.DialogListener() {
                                    @Override
                                    public void onConfirm(DialogInterface dialog) {
                                        dialog.dismiss();
                                        // Keeps coverIndex on the same image after the removal.
                                        // For example, with the cover at 3, deleting position 1
                                        // shifts the images left and the cover becomes 2. Deleting
                                        // the cover itself falls back to the first image, and
                                        // deleting after the cover leaves it unchanged.
                                        if (coverIndex == position) {
                                            coverIndex = 0;
                                        } else if (coverIndex > position) {
                                            coverIndex -= 1;
                                        }
                                        // Only server images are recorded for deletion on the
                                        // server. Local entries were never uploaded, so they are
                                        // simply dropped. Only updateLocationPoint sends this
                                        // list.
                                        if (item.toString().startsWith(IMG_PREFIX_NET)) {
                                            deleteImageList.add(item.toString().substring(IMG_PREFIX_NET.length()));
                                        }

                                        // Removes the entry by value; takeSuccess rejects
                                        // duplicate local paths. updateImgList then puts "+" back
                                        // if the count has dropped below the limit.
                                        mData.remove(item);
                                        updateImgList();
                                    }

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
                return true;
            }
        });

        // The location row is clickable only outside preset mode.
        if (param == null) {
            findView(R.id.rl_location).setOnClickListener(noDoubleClickListener);
        }
        findView(R.id.rl_group).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_open_type).setOnClickListener(noDoubleClickListener);
        findView(R.id.bt_save).setOnClickListener(noDoubleClickListener);
    }

    protected void initData(Bundle savedInstanceState) {
        // In update mode all field values arrive asynchronously. getPointDetail calls setGroupInfo
        // itself once curGroupId is known.
        if (isUpdate) {
            getPointDetail();
        } else {
            // setGroupInfo calls finish when the user has no groups.
            setGroupInfo();
            // finish() does not stop this method. This check keeps it from writing to the views
            // and from starting the polling thread after the screen is closing.
            if (isFinishing()) {
                return;
            }
            // Adds the first "+" tile to the empty list and sizes the grid to one row.
            updateImgList();
            if (param != null) {//预存位置
                setAdvanceLocation();
                // A preset point's name defaults to the full address, while a new point's name
                // defaults to the street.
                mEtPointName.setText(curAddress);
            } else {//新存位置
                updateLocation();
                mEtPointName.setText(curStreet);

                // When the main page has no city yet, this re-reads its location every 3 seconds
                // until a city appears. It stops early once the user confirms a manual refresh
                // (isClickUpdate) or the screen is destroyed. The name is filled in only if the
                // field is still empty, so user typing is not overwritten.
                new Thread() {
                    public void run() {
                        while (true) {
                            try {
                                if (isClickUpdate || isDestroyed()) {
                                    break;
                                }
                                Thread.sleep(3000);
                                if (!RegUtils.isEmpty(curCity)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (RegUtils.isEmpty(mEtPointName.getText().toString())) {
                                                mEtPointName.setText(curStreet);
                                            }
                                        }
                                    });
                                    break;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLocation();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        }

        // Permissions are requested in every mode. Missing permissions only trigger a warning, and
        // the screen stays open.
        permissionUtils = new PermissionUtils(mActivity, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean isAllGet, List<String> hasPermissionList, List<String> nonePermissionList) {
                //permissions deal
                if (!isAllGet) {
                    UiUtils.showToastLong(mActivity, "缺少权限，部分功能无法使用！");
                }
            }
        });
        permissionUtils.getPermissions(JiluSplashActivity.addPointPermissions);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to the helper created in initData, which reports it to the listener
        // above.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress dialog still showing, for example after going back during a save,
        // before the window goes away.
        hideProgressDialog();
        super.onDestroy();
    }

    private void getPointDetail() {
        GetPointParam param = new GetPointParam();
        param.pointId = pointId;
        // On success the fields are filled in an order that matters: curGroupId is set before
        // setGroupInfo runs, and server images are added before updateImgList appends "+".
        JiluBiz.getPoint(mActivity, true, param, new BizListener<CommonResp<Point>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                if (body != null && body.data != null) {
                    mEtPointName.setText(body.data.getName());
                    mEtPointRemark.setText(body.data.getRemark());
                    curGroupId = body.data.getGroupId();
                    // The tag holds the group id as a string, the same form setGroupInfo and the
                    // picker use.
                    mTvGroup.setTag("" + curGroupId);
                    mCbOften.setChecked(body.data.judgeIsOften());
                    mCbOpen.setChecked(body.data.judgeIsOpen());
                    findView(R.id.rl_open_type).setVisibility(mCbOpen.isChecked() ? View.VISIBLE : View.GONE);
                    // When the server sends no open type, openTypeKey keeps its default of 0.
                    // Otherwise the key is mapped to its display label.
                    if(body.data.getOpenType()!=null) {
                        openTypeKey = body.data.getOpenType();
                        JiluInitConfig.OpenType openType = JiluSpUtils.getOpenTypeByKey(openTypeKey);
                        mTvOpenType.setText(openType.value);
                    }
                    curLongitude = body.data.getLongitude();
                    curLatitude = body.data.getLatitude();
                    curProvince = body.data.getProvince();
                    curCity = body.data.getCity();
                    curDistrict = body.data.getDistrict();
                    curStreet = body.data.getStreet();
                    curAddress = body.data.getAddress();
                    curAdCode = body.data.getAdcode();
                    // Builds fallback text from the parts that are not null, each followed by a
                    // space. For example, only a province P and a city C give "P C ". This text is
                    // shown only when the address is empty.
                    StringBuffer sb = new StringBuffer();
                    if (curProvince != null) {
                        sb.append(curProvince + " ");
                    }
                    if (curCity != null) {
                        sb.append(curCity + " ");
                    }
                    if (curDistrict != null) {
                        sb.append(curDistrict + " ");
                    }
                    if (curStreet != null) {
                        sb.append(curStreet + " ");
                    }
                    if (curAddress != null && curAddress.length() > 0) {
                        mTvLocation.setText(curAddress);
                    } else {
                        mTvLocation.setText(sb.toString());
                    }

                    // Needs the curGroupId set above. In update mode it swaps in the id and latest
                    // name of the matching stored group.
                    setGroupInfo();//设置group数据

                    try {
                        // coverImage carries the cover index as a string. A null or non-numeric
                        // value leaves coverIndex at 0.
                        coverIndex = Integer.valueOf(body.data.getCoverImage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (RegUtils.isNoEmpty(body.data.getImageList())) {
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        // imageList is a JSON array of image names. Each name is stored as "net:"
                        // plus the name, so the grid loads it from the server and deleting it
                        // records it.
                        ArrayList<String> imgList = new Gson().fromJson(body.data.getImageList(), type);//获取图片list
                        for (String s : imgList) {
                            mData.add(IMG_PREFIX_NET + s);
                        }
                    }
                    updateImgList();
                } else {
                    // When the body or its data is null, a non-cancelable dialog appears whose
                    // only button closes the screen.
                    DialogUtils.showDialogSingleButtonConfirm(mActivity, "数据不存在！", false,
                            new DialogUtils.DialogSingleListener() {
                                @Override
                                public void onClick(DialogInterface dialog) {
                                    finish();
                                }
                            });
                }
            }
        });
    }

    private void setGroupInfo() {
        // Without any group the point cannot be saved, so the screen closes. Callers check
        // isFinishing after this call.
        List<Group> groupList = JiluSpUtils.getLoginUserGroupList();
        if (RegUtils.isEmpty(groupList)) {
            UiUtils.showToastLong(mActivity, "很抱歉，您还没有分组，无法保存位置！");
            finish();
            return;
        }
        groups = groupList;
        if (!isUpdate) {
            // A new point defaults to the first group in the stored list.
            curGroupId = groupList.get(0).getId();
            curGroupName = groupList.get(0).getName();
            mTvGroup.setText(curGroupName);
            mTvGroup.setTag(curGroupId + "");//将groupid与组件关联
        } else {
            Group lg = JiluSpUtils.getLoginUserGroupByGroupId(curGroupId);//通过记录查询groupid，有更新则获取更新，直接获取修改后的名字
            curGroupId = lg.getId();
            curGroupName = lg.getName();
            mTvGroup.setText(curGroupName);
            mTvGroup.setTag(curGroupId + "");//将groupid与组件关联
        }
    }

    private void updateLocationPoint() {
        UpdatePointParam param = new UpdatePointParam();
        param.pointId = pointId;
        // Carries the same fields as the add request, plus pointId and, only when the list is not
        // empty, a JSON array of removed server image names.
        param.userId = JiluSpUtils.getLoginUser().getId();
        param.groupId = curGroupId;
        param.name = mEtPointName.getText().toString();
        param.remark = mEtPointRemark.getText().toString();
        param.longitude = curLongitude;
        param.latitude = curLatitude;
        param.province = curProvince;
        param.city = curCity;
        param.district = curDistrict;
        param.street = curStreet;
        param.address = curAddress;
        param.adcode = curAdCode;
        if (RegUtils.isNoEmpty(deleteImageList)) {
            param.deleteImageList = new Gson().toJson(deleteImageList);
        }
        if (mCbOften.isChecked()) {
            param.isOften = 1;
        } else {
            param.isOften = 0;
        }
        param.openStatus = mCbOpen.isChecked() ? 1 : 0;
        param.openType=openTypeKey;

        // An empty name falls back to the street.
        if (RegUtils.isEmpty(param.name)) {
            param.name = curStreet;
        }
        // LinkedHashMap keeps the uploads in mData order.
        Map<String, String> fileMap = new LinkedHashMap<>();
        if (mData != null && mData.size() > 0) {
            long curTime = System.currentTimeMillis();
            for (int k = 0; k < mData.size(); k++) {
                String s = mData.get(k).toString();
                if (!"+".equals(s)) {
                    // Server images are already stored, so only local files are uploaded.
                    if (s.startsWith(IMG_PREFIX_LOCAL)) {
                        s = s.substring(IMG_PREFIX_LOCAL.length());
                    } else if (s.startsWith(IMG_PREFIX_NET)) {
                        continue;
                    }
                    String fileSuffix = "";
                    int suffixIndex = s.lastIndexOf(".");
                    if (suffixIndex > 0) {
                        fileSuffix = s.substring(suffixIndex);
                    }
                    // k * 1000 + curTime is added as long before the string concatenation. With
                    // curTime T, index 2 gives T+2000 followed by the suffix, such as ".jpg".
                    // Distinct indexes therefore give distinct keys within one save.
                    String tempfname = k * 1000 + curTime + fileSuffix;
                    fileMap.put(tempfname, s);//文件名称-路径
                }
            }
        }
        // The index counts every mData position, including server images that are not uploaded.
        param.coverImage = "" + coverIndex;

        // The dialog stays up until one of the three callbacks hides it.
        showProgressDialog("请稍等...");
        JiluBiz.updatePoint(mActivity, true, param, fileMap, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                hideProgressDialog();
                UiUtils.showToastShort(mActivity, "修改成功");
                // The screen closes only on success. On failure it stays open with the entered
                // data so the user can retry.
                finish();
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, e.getMessage());
            }
        });
    }


    // Builds the add request the same way as updateLocationPoint, but without pointId or
    // deletions. The success toast shows the server's message.
    private void saveLocation() {
        AddPointParam param = new AddPointParam();
        param.userId = JiluSpUtils.getLoginUser().getId();
        param.groupId = curGroupId;
        param.name = mEtPointName.getText().toString();
        param.remark = mEtPointRemark.getText().toString();
        param.longitude = curLongitude;
        param.latitude = curLatitude;
        param.province = curProvince;
        param.city = curCity;
        param.district = curDistrict;
        param.street = curStreet;
        param.address = curAddress;
        param.adcode = curAdCode;
        if (mCbOften.isChecked()) {
            param.isOften = 1;
        } else {
            param.isOften = 0;
        }
        param.openStatus = mCbOpen.isChecked() ? 1 : 0;
        param.openType=openTypeKey;

        if (RegUtils.isEmpty(param.name)) {
            param.name = curStreet;
        }
        Map<String, String> fileMap = new LinkedHashMap<>();
        if (mData != null && mData.size() > 0) {
            long curTime = System.currentTimeMillis();
            for (int k = 0; k < mData.size(); k++) {
                String s = mData.get(k).toString();
                if (!"+".equals(s)) {
                    if (s.startsWith(IMG_PREFIX_LOCAL)) {
                        s = s.substring(IMG_PREFIX_LOCAL.length());
                    } else if (s.startsWith(IMG_PREFIX_NET)) {
                        continue;
                    }
                    String fileSuffix = "";
                    int suffixIndex = s.lastIndexOf(".");
                    if (suffixIndex > 0) {
                        fileSuffix = s.substring(suffixIndex);
                    }
                    String tempfname = k * 1000 + curTime + fileSuffix;
                    fileMap.put(tempfname, s);//文件名称-路径
                }
            }
        }
        param.coverImage = "" + coverIndex;

        showProgressDialog("请稍等...");
        JiluBiz.addPoint(mActivity, true, param, fileMap, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                hideProgressDialog();
                UiUtils.showToastShort(mActivity, body.msg);
                finish();
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                super.onBusinessFail(code, msg);
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, msg);
            }

            @Override
            public void onNetException(Throwable e) {
                super.onNetException(e);
                hideProgressDialog();
                UiUtils.showToastLong(mActivity, e.getMessage());
            }
        });
    }

    private boolean checkInput() {
        boolean flag = true;
        // A coordinate of exactly 0 counts as no location. For example, both are 0 when
        // OneFragment has no fix yet.
        if (curLongitude != 0 && curLatitude != 0) {

        } else {
            UiUtils.showToastLong(mActivity, "位置为空，可点击定位图标刷新位置！");
            flag = false;
        }
        return flag;
    }

    //从主页面获取当前位置
    private void updateLocation() {
        // Copies the main page's static location fields. If that page has no fix yet, the strings
        // may be null and the coordinates 0, which checkInput rejects.
        curLongitude = OneFragment.curLongitude;
        curLatitude = OneFragment.curLatitude;
        curProvince = OneFragment.curProvince;
        curCity = OneFragment.curCity;
        curDistrict = OneFragment.curDistrict;
        curStreet = OneFragment.curStreet;
        curAddress = OneFragment.curAddress;
        curAdCode = OneFragment.curAdCode;

        StringBuffer sb = new StringBuffer();
        if (curProvince != null) {
            sb.append(curProvince + " ");
        }
        if (curCity != null) {
            sb.append(curCity + " ");
        }
        if (curDistrict != null) {
            sb.append(curDistrict + " ");
        }
        if (curStreet != null) {
            sb.append(curStreet + " ");
        }
        // The full address is shown when present; otherwise the joined parts are shown.
        if (curAddress != null && curAddress.length() > 0) {
            mTvLocation.setText(curAddress);
        } else {
            mTvLocation.setText(sb.toString());
        }
    }

    //预保存位置（由主页面传入）
    private void setAdvanceLocation() {
        // Uses the same display rule as updateLocation, but with values from the preset param.
        curLongitude = param.curLongitude;
        curLatitude = param.curLatitude;
        curProvince = param.curProvince;
        curCity = param.curCity;
        curDistrict = param.curDistrict;
        curStreet = param.curStreet;
        curAddress = param.curAddress;
        curAdCode = param.curAdCode;

        StringBuffer sb = new StringBuffer();
        if (curProvince != null) {
            sb.append(curProvince + " ");
        }
        if (curCity != null) {
            sb.append(curCity + " ");
        }
        if (curDistrict != null) {
            sb.append(curDistrict + " ");
        }
        if (curStreet != null) {
            sb.append(curStreet + " ");
        }
        if (curAddress != null && curAddress.length() > 0) {
            mTvLocation.setText(curAddress);
        } else {
            mTvLocation.setText(sb.toString());
        }
    }

    private void updateImgList() {
        // The counts include "+". With a limit of 6, five images plus "+" make 6 entries and "+"
        // stays. Adding a sixth image makes 7 entries, so "+" is removed and 6 images remain.
        // Deleting one then leaves 5, which is below 6, so "+" comes back.
        if (mData.size() > maxImgNum) {//大于最大图片数目，删除+按钮
            mData.remove("+");
        } else if (mData.size() == maxImgNum) {

        } else if (mData.size() < maxImgNum) {//小于最大图片数目，最大添加图片按钮
            if (!mData.contains("+")) {
                mData.add("+");
            }
        }

        // Ceiling division by three. For example, 7 entries need 3 rows, which gives 315dp, and 3
        // entries need 1 row.
        int rowCount = mData.size() % 3 == 0 ? mData.size() / 3 : mData.size() / 3 + 1;
        int height = DensityUtils.dp2px(mActivity, 105) * rowCount;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvImg.getLayoutParams();
        lp.height = height;
        mRvImg.setLayoutParams(lp);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String filePath = result.getImage().getCompressPath();
        // Rejects a compressed path that is already in the list.
        if (mData.contains(IMG_PREFIX_LOCAL + filePath)) {
            UiUtils.showToastLong(mActivity, "请勿选择重复照片！");
        } else {
            // Inserts before the last entry, so the "+" tile that updateImgList keeps at the end
            // stays last.
            mData.add(mData.size() - 1, IMG_PREFIX_LOCAL + filePath);
            updateImgList();
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the library's failure message and leaves the list unchanged.
        super.takeFail(result, msg);
        UiUtils.showToastShort(mActivity, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();

    }

    // Set when the user confirms a manual location refresh. The polling thread in initData checks
    // it and stops.
    boolean isClickUpdate = false;
    // Stays 0 until a type is loaded or picked, and is sent as openType in both requests.
    private int openTypeKey=0;
    private boolean defOpen=false;
    // One listener handles the location row, open-type row, group row and save button, choosing by
    // view id. NoDoubleClickListener filters out repeated taps.
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.rl_location == vid) {
                DialogUtils.showDialogConfirmCancel(mActivity, "更新位置吗？", new DialogUtils.DialogListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                        isClickUpdate = true;
                        updateLocation();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else if (R.id.rl_open_type == vid) {
                try {
                    // Labels come from the stored open-type list, and the chosen entry's key goes
                    // into openTypeKey. An empty list shows no dialog, and exceptions are caught
                    // and printed.
                    final List<JiluInitConfig.OpenType> openTypeList = JiluSpUtils.getOpenTypeList();
                    if (RegUtils.isNoEmpty(openTypeList)) {
                        String[] items = new String[openTypeList.size()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = openTypeList.get(i).value;
                        }
                        DialogUtils.showItemsDialog(mActivity, items, new DialogUtils.DialogItemsListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                mTvOpenType.setText(openTypeList.get(index).value);
                                openTypeKey=openTypeList.get(index).key;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (R.id.rl_group == vid) {
                if (RegUtils.isNoEmpty(groups)) {
                    List<String> groupNames = new ArrayList<>();
                    for (int i = 0; i < groups.size(); i++) {
                        Group lg = groups.get(i);
                        groupNames.add(lg.getName());
                    }
                    try {
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The picker always starts on the first group, and options1 indexes groups.
                    DialogUtils.showBottomItemsDialog(mActivity, groupNames, 0, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            Group lg = groups.get(options1);
                            curGroupId = lg.getId();
                            curGroupName = lg.getName();
                            mTvGroup.setText(curGroupName);
                            mTvGroup.setTag(curGroupId + "");//将groupid与组件关联
                        }
                    });
                }
            } else if (R.id.bt_save == vid) {
                // Only the coordinates are checked here. An empty name is replaced with the street
                // when the request is built.
                if (checkInput()) {
                    if (isUpdate) {
                        updateLocationPoint();
                    } else {
                        saveLocation();
                    }
                }
            }
        }
    };

    //智能Find（activity/fragment）
    <T extends View> T findView(int id) {
        // The generic return type lets callers assign the result to any View subtype without a
        // cast.
        return findViewById(id);
    }

    void showProgressDialog(String msg) {
        // The first call creates a non-cancelable dialog. An existing dialog only gets a new
        // message and is shown again.
        if (pd == null) {
            pd = ProgressDialog.show(mActivity, null, msg, false, false, null);
        } else {
            pd.setMessage(msg);
            pd.show();
        }
    }

    void hideProgressDialog() {
        // Clearing the reference makes the next showProgressDialog create a fresh dialog.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }
}
