/*
 * Detail screen for one saved point, identified by a pointId extra. onCreate sets the content
 * view, then calls initView, initEvent and initData in that order, because the item click listener
 * needs the adapter built in initView and initData starts the network load. getPointDetail fills
 * the name, remark, location text, group, often checkbox and image grid, and keeps the loaded
 * Point in item so the title bar's navigation button can pass its coordinates and the user's
 * traffic and navigation settings to a navigation chooser. Grid images are held in mData as tagged
 * strings, with mUrlList holding full URLs for the full-screen viewer. The class extends the
 * photo-taking activity, and a successful capture inserts a locally tagged path into the grid.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.activity.SimpleActivity;
import com.belrovio.ui.adapter.recyclerview.ItemViewDelegate;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.dialog.NavigationHelper;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.DensityUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.R;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.devio.takephoto.app.TakePhotoFragmentActivity;
import org.devio.takephoto.model.TResult;

public class JiluPointDetailActivity extends TakePhotoFragmentActivity {

    /**
     * Read from the launch Intent in initView; defaults to 0 when the extra is absent.
     */
    long pointId;

    public static void start(Activity activity, long pointId) {
        Intent intent = new Intent(activity, JiluPointDetailActivity.class);
        intent.putExtra("pointId", pointId);
        activity.startActivity(intent);
    }

    /**
     * Always this activity; kept so anonymous listeners can pass it as a context.
     */
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Full-screen setup runs before the content view is set, and the three init steps run only
        // after it, since they look views up by id.
        SimpleActivity.setFullScreenHasStatusBar(this);
        setContentView(getLayoutId());

        initView(savedInstanceState);
        initEvent();
        initData(savedInstanceState);
    }

    protected int getLayoutId() {
        return R.layout.jilu_act_point_detail;
    }

    CommonTitleView mCtv;

    private Point item;

    protected void initView(Bundle savedInstanceState) {
        pointId = getIntent().getLongExtra("pointId", 0);
        mCtv = findView(R.id.ctv);
        mCtv.showLeftImgRightTxtAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // point details not loaded yet
                if (item == null) {
                    return;
                }
                NavigationHelper.showNavigationChooseDialog(mActivity,
                        item.getLongitude(), item.getLatitude(),
                        JiluSpUtils.getLoginUser().getUserConfig().getTrafficType(),
                        JiluSpUtils.getLoginUser().getUserConfig().getNaviType());
            }
        }, "位置详情");
        // The right-hand text labels the navigation action wired in the second listener above.
        mCtv.getTv_right().setText("导航");

        mEtPointName = findView(R.id.et_point_name);
        mEtPointRemark = findView(R.id.et_point_remark);
        mTvLocation = findView(R.id.tv_location);
        mTvGroup = findView(R.id.tv_group);
        mCbOften = findView(R.id.cb_often);

        mRvImg = findView(R.id.rv_img);
        // Three-column grid; updateImgList sizes the RecyclerView height to this same column
        // count.
        mRvImg.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mAdapter = new MultiItemTypeAdapter<Object>(mActivity, mData);
        // Handles every entry except the "+" marker. convert strips the "local:" or "net:" tag and
        // loads either the file path directly or the path behind the stored image prefix; for
        // example "net:a/b.jpg" loads getImgPrefix() + "a/b.jpg".
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_point_img_detail;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return !"+".equals(item);
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                ImageView mIvImg = holder.getView(R.id.iv_img);
                if (("" + o).startsWith(IMG_PREFIX_LOCAL)) {
                    String imgPath = o.toString().substring(IMG_PREFIX_LOCAL.length());
                    GlideUtils.loadFileImg(mActivity, imgPath, R.drawable.item_bg_white, mIvImg);
                } else {
                    String imgPath = o.toString().substring(IMG_PREFIX_NET.length());
                    GlideUtils.loadNetImg(mActivity, JiluSpUtils.getImgPrefix() + imgPath, R.drawable.item_bg_white, mIvImg);
                }
            }
        });
        // Cell for the "+" marker entry; it binds no data.
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_add_point_jia;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return "+".equals(item);
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {

            }
        });
        mRvImg.setAdapter(mAdapter);
    }

    protected void initEvent() {
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String item = mData.get(position).toString();
                if (item.startsWith(IMG_PREFIX_NET)) {
                    item = item.substring(IMG_PREFIX_NET.length());
                }
                // Opens the viewer over mUrlList at the tapped position; getPointDetail appends to
                // mData and mUrlList together, so loaded images share the same index in both
                // lists.
                JiluImagesDetailActivity.start(mActivity, mUrlList, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long clicks unhandled.
                return false;
            }
        });
    }

    protected void initData(Bundle savedInstanceState) {
        getPointDetail();
    }

    private void getPointDetail() {
        GetPointParam param = new GetPointParam();
        param.pointId = pointId;
        JiluBiz.getPoint(mActivity, true, param, new BizListener<CommonResp<Point>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                // When the point is missing, a single-button dialog is shown whose confirm closes
                // this screen.
                if (body == null || body.data == null) {
                    DialogUtils.showDialogSingleButtonConfirm(mActivity, "数据不存在！", false, new DialogUtils.DialogSingleListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    // Storing the point is what enables the navigation button; until this runs,
                    // that button returns early.
                    item = body.data;
                    mEtPointName.setText(body.data.getName());
                    mEtPointRemark.setText(body.data.getRemark());
                    curGroupId = body.data.getGroupId();
                    // The tag holds the group id as a string; setGroupInfo writes it again after
                    // resolving the group.
                    mTvGroup.setTag(curGroupId + "");
                    mCbOften.setChecked(body.data.judgeIsOften());
                    curLongitude = body.data.getLongitude();
                    curLatitude = body.data.getLatitude();
                    curProvince = body.data.getProvince();
                    curCity = body.data.getCity();
                    curDistrict = body.data.getDistrict();
                    curStreet = body.data.getStreet();
                    curAddress = body.data.getAddress();
                    curAdCode = body.data.getAdcode();

                    // Builds "province city district street ", adding each non-null part followed
                    // by a space; it is shown only when the address is null or empty. For example,
                    // province P, a null city and district D give "P D ".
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

                    setGroupInfo();

                    // The image list is a JSON string array. Each path goes into mData tagged
                    // "net:" for the grid and into mUrlList behind the image prefix for the
                    // viewer, so ["x.jpg"] adds "net:x.jpg" and getImgPrefix() + "x.jpg".
                    if (RegUtils.isNoEmpty(body.data.getImageList())) {
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> imgList = new Gson().fromJson(body.data.getImageList(), type);
                        pointImg.addAll(imgList);
                        for (String s : pointImg) {
                            mData.add(IMG_PREFIX_NET + s);
                            mUrlList.add(JiluSpUtils.getImgPrefix() + s);
                        }
                        // Runs only when images exist; with none, the grid keeps the height from
                        // its layout.
                        updateImgList();
                    }
                }
            }
        });
    }

    /**
     * Starts as the point's group id, then setGroupInfo replaces it with the id of the group found
     * in the login user's cached groups.
     */
    long curGroupId;
    String curGroupName;

    /**
     * Location fields copied from the loaded point in getPointDetail.
     */
    public double curLongitude;
    public double curLatitude;
    public String curProvince;
    public String curCity;
    public String curDistrict;
    public String curStreet;
    public String curAddress;
    public String curAdCode;

    /**
     * Looks the group up in the login user's cached groups and shows its name, so the group is
     * expected to be in that cache.
     */
    private void setGroupInfo() {
        Group lg = JiluSpUtils.getLoginUserGroupByGroupId(curGroupId);
        curGroupId = lg.getId();
        curGroupName = lg.getName();

        mTvGroup.setText(curGroupName);
        mTvGroup.setTag(curGroupId + "");
    }

    TextView mEtPointName, mEtPointRemark;
    TextView mTvLocation;
    TextView mTvGroup;
    CheckBox mCbOften;

    RecyclerView mRvImg;
    /**
     * Grid model: tagged strings "local:<path>" or "net:<path>", or the "+" marker string.
     */
    List<Object> mData = new ArrayList<Object>();
    MultiItemTypeAdapter<Object> mAdapter;
    /**
     * Full image URLs for the viewer, one for each loaded network image, in the same order as in
     * mData.
     */
    List<String> mUrlList = new ArrayList<>();

    boolean isOften = false;
    final String IMG_PREFIX_LOCAL = "local:";
    final String IMG_PREFIX_NET = "net:";

    /**
     * Raw relative image paths parsed from the point, before any tag or prefix is added.
     */
    List<String> pointImg = new ArrayList<>();

    /**
     * The row count is the item count divided by 3, rounded up, and each row is 105dp. For
     * example, 4 items give 2 rows, or 210dp converted to pixels, and 0 items give a height of 0.
     * The adapter is then notified.
     */
    private void updateImgList() {
        int lines = mData.size() % 3 == 0 ? mData.size() / 3 : mData.size() / 3 + 1;
        int height = DensityUtils.dp2px(mActivity, 105) * lines;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvImg.getLayoutParams();
        lp.height = height;
        mRvImg.setLayoutParams(lp);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Duplicates are detected by their tagged path; a new path is inserted at mData.size() -
        // 1, just before the last entry, which is where the "+" marker sits when present.
        String filePath = result.getImage().getCompressPath();
        if (mData.contains(IMG_PREFIX_LOCAL + filePath)) {
            UiUtils.showToastLong(mActivity, "请勿选择重复照片！");
        } else {
            mData.add(mData.size() - 1, IMG_PREFIX_LOCAL + filePath);
            updateImgList();
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        UiUtils.showToastShort(mActivity, msg);
    }

    @Override
    public void takeCancel() {
        // Only delegates to the base class.
        super.takeCancel();
    }

    /**
     * Progress dialog created lazily and shared by showProgressDialog and hideProgressDialog.
     */
    ProgressDialog pd;

    <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * The first call creates a cancellable, non-indeterminate dialog with no title; later calls
     * reuse it with the new message.
     */
    void showProgressDialog(String msg) {
        if (pd == null) {
            pd = ProgressDialog.show(mActivity, null, msg, false, true, null);
        } else {
            pd.setMessage(msg);
            pd.show();
        }
    }

    /**
     * Hides only a dialog that is showing and then drops the reference, so the next show creates a
     * fresh one; a dialog that is no longer showing keeps its reference and is reused.
     */
    void hideProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.hide();
            pd = null;
        }
    }
}
