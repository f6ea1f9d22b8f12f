/*
 * Lets the logged-in user edit their nickname, sex, birthday and head portrait. The fields are
 * pre-filled from the stored login user. Taps on the portrait, the sex row, the birthday row and
 * the submit button all go through one no-double-click listener that dispatches on view id. A
 * portrait picked with the TakePhoto base class arrives in takeSuccess, which keeps its compressed
 * path. On submit, after checkInput passes, that file is uploaded first if one was picked, and
 * only then is the profile update sent; a successful update closes the screen.
 */
package com.norlevo.jilu.func.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.activity.SimpleActivity;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.DateUtils;
import com.belrovio.utils.FilePathUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.PermissionUtils;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.UpdateUserParam;
import com.norlevo.jilu.model.UploadHeadportraitParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoFragmentActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;

/**
 * 修改个人信息
 */
public class UpdateUserInfoActivity extends TakePhotoFragmentActivity {
    /**
     * Set in onCreate before any helper call, and used as the context for dialogs, toasts and
     * requests.
     */
    Activity mActivity;

    CommonTitleView mCtv;

    ImageView mIvHeadPortrait;

    EditText mEtNickname;
    TextView mTvSex;
    TextView mTvBirthday;

    PermissionUtils permissionUtils;

    /**
     * Stays null until takeSuccess stores a compressed picture; submit uses its emptiness to
     * decide whether an upload is needed first.
     */
    String headPortraitPath;


    /**
     * 单次获取的最大图片数量
     */
    int maxImgNum = 3;
    /**
     * 图片的最大大小
     */
    int maxImgSize = 1 * 1024 * 1024;

    /**
     * 图片的最大像素
     */
    int maxImgPx = 1000;


    /**
     * Created lazily by showProgressDialog and reused while it is not null.
     */
    ProgressDialog pd;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UpdateUserInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must be set before initView looks views up, and initView
        // must run before initData writes into those views.
        super.onCreate(savedInstanceState);
        mActivity = this;
        SimpleActivity.setFullScreenHasStatusBar(this);
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initEvent();
        initData(savedInstanceState);
    }


    protected int getLayoutId() {
        return R.layout.jilu_act_update_user_info;
    }


    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.common_title_view);
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, "修改资料");

        mIvHeadPortrait = findView(R.id.iv_head_portrait);
        mEtNickname = findView(R.id.et_nickname);
        mTvSex = findView(R.id.tv_sex);
        mTvBirthday = findView(R.id.tv_birthday);
    }


    protected void initEvent() {
        findView(R.id.iv_head_portrait).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_birthday).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_sex).setOnClickListener(noDoubleClickListener);
        findView(R.id.btn_submit).setOnClickListener(noDoubleClickListener);
    }


    protected void initData(Bundle savedInstanceState) {
        // Assumes a user is logged in, because getLoginUser() is dereferenced here without a null
        // check.
        mEtNickname.setText(JiluSpUtils.getLoginUser().getNickname());
        mTvSex.setText(JiluSpUtils.getLoginUser().getSex());
        mTvBirthday.setText(JiluSpUtils.getLoginUser().getBirthday());

        JiluBiz.loadUserHeadportrait(mActivity, mIvHeadPortrait);

        // Missing permissions only produce a toast and do not close the screen, so the photo
        // features may still fail later.
        permissionUtils = new PermissionUtils(mActivity, new PermissionUtils.PermissionListener() {
            @Override
            public void onPermissionResult(boolean isAllGet, List<String> hasPermissionList, List<String> nonePermissionList) {
                if (!isAllGet) {
                    UiUtils.showToastLong(mActivity, "缺少权限，部分功能无法使用！");
                }

            }
        });
        permissionUtils.getPermissions(JiluSplashActivity.addPointPermissions);
    }

    /**
     * One instance serves all four views registered in initEvent; any other view id falls through
     * and does nothing.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.btn_submit == vid) {
                // A request is sent only when checkInput has shown no error toast.
                if (checkInput()) {
                    submit();
                }
            } else if (R.id.iv_head_portrait == vid) {
                DialogUtils.showItemsDialog(mActivity, new String[]{"拍照", "从相册选取"}, new DialogUtils.DialogItemsListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        TakePhoto takePhoto = getTakePhoto();

                        // Output is limited to maxImgSize (1 × 1024 × 1024 = 1,048,576 bytes) and
                        // maxImgPx (1000 px).
                        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(maxImgSize).setMaxPixel(maxImgPx).create();
                        takePhoto.onEnableCompress(compressConfig, true);

                        // The cache directory is created before the output file is named, so the
                        // crop result has an existing parent folder.
                        File dir = new File(FilePathUtils.getExternalCacheDirPath(mActivity) + "/jilu/cache/img");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A millisecond timestamp gives each pick its own file name, so an earlier
                        // picture is not overwritten.
                        final File file = new File(FilePathUtils.getExternalCacheDirPath(mActivity) + "/jilu/cache/img/" + System.currentTimeMillis() + ".jpg");
                        Uri outPutUri = Uri.fromFile(file);
                        // Index 0 is the first item, "拍照", which uses the camera; any other index
                        // opens the gallery.
                        if (index == 0) {
                            takePhoto.onPickFromCaptureWithCrop(outPutUri, new CropOptions.Builder().create());
                        } else {
                            takePhoto.onPickFromGalleryWithCrop(outPutUri, new CropOptions.Builder().create());
                        }
                    }
                });
            } else if (R.id.rl_sex == vid) {
                DialogUtils.showItemsDialog(mActivity, new String[]{"男", "女"}, new DialogUtils.DialogItemsListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        dialog.dismiss();
                        if (index == 0) {
                            mTvSex.setText("男");
                        } else {
                            mTvSex.setText("女");
                        }
                    }
                });
            } else if (R.id.rl_birthday == vid) {
                // The callback body is empty; mTvBirthday, which updateUserInfo reads on submit,
                // is the view handed to the picker.
                DialogUtils.selectTimeYMDBigRange(mActivity, mTvBirthday, new DialogUtils.SelectTimeListener() {
                    @Override
                    public void onSelectedTime(Date date, String strDate) {

                    }
                });
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding is required so the listener set up in initData receives the outcome.
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void submit() {
        showProgressDialog("请稍等...");
        // With no new picture, the dialog is hidden at once and only the profile fields are sent.
        if (RegUtils.isEmpty(headPortraitPath)) {
            hideProgressDialog();
            updateUserInfo(null);
        } else {
            // Example: a picture at ".../img/1700.jpg" for user 42 gives "hp_" plus the
            // yyyyMMddHHmmss timestamp, an underscore, "42" and ".jpg".
            String fileName = "hp_" + DateUtils.formatDateTime(new Date(), "yyyyMMddHHmmss_");
            Long uid = JiluSpUtils.getLoginUser().getId();
            File tempf = new File(headPortraitPath);
            try {
                if (tempf.exists()) {
                    String temppath = tempf.getAbsolutePath();
                    // If the path has no dot, lastIndexOf returns -1 and substring throws; the
                    // catch then falls back to ".png", the same suffix used when the file is gone.
                    String suffix = temppath.substring(temppath.lastIndexOf("."));
                    fileName = fileName + uid + suffix;
                } else {
                    fileName = fileName + uid + ".png";
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileName = fileName + uid + ".png";
            }

            UploadHeadportraitParam param = new UploadHeadportraitParam();
            param.userId = uid;
            // On success the profile update follows; on a business or network failure the dialog
            // only closes and the user stays on this screen to retry.
            JiluBiz.uploadHeadportrait(mActivity, false, param, headPortraitPath, fileName, new BizListener<CommonResp<String>>() {
                @Override
                public void onBusinessSuccess(CommonResp<String> body) {
                    hideProgressDialog();
                    updateUserInfo(null);
                }

                @Override
                public void onBusinessFail(int code, String msg) {
                    super.onBusinessFail(code, msg);
                    hideProgressDialog();
                }

                @Override
                public void onNetException(Throwable e) {
                    super.onNetException(e);
                    hideProgressDialog();
                }
            });
        }
    }

    private void updateUserInfo(String hp) {

        Long uid = JiluSpUtils.getLoginUser().getId();
        UpdateUserParam param = new UpdateUserParam();
        param.userId = uid;
        param.headPortrait = hp;
        param.nickname = mEtNickname.getText().toString();
        param.sex = mTvSex.getText().toString();
        param.birthday = mTvBirthday.getText().toString();

        // Only success is overridden, showing a toast and closing the screen; failures get
        // BizListener's default handling.
        JiluBiz.updateUser(mActivity, true, param, new BizListener<CommonResp<User>>() {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                UiUtils.showToastLong(mActivity, "保存成功！");
                finish();
            }
        });
    }

    private boolean checkInput() {
        boolean checked = false;
        // Checking both the raw and the trimmed text rejects a nickname made only of spaces.
        // Fields are checked in the order nickname, sex, birthday, and only the first missing one
        // is reported.
        if (!RegUtils.isEmpty(mEtNickname.getText().toString())
                && !RegUtils.isEmpty(mEtNickname.getText().toString().trim())) {
            if (RegUtils.isEmpty(mTvSex.getText().toString())) {
                UiUtils.showToastLong(mActivity, "请选择性别！");
            } else if (RegUtils.isEmpty(mTvBirthday.getText().toString())) {
                UiUtils.showToastLong(mActivity, "请选择生日！");
            } else {
                checked = true;
            }
        } else {
            UiUtils.showToastLong(mActivity, "请输入昵称！");
        }
        return checked;
    }

    /**
     * 获取到图片
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The compressed file, not the original, is what submit uploads, so the size limits set
        // before picking apply.
        headPortraitPath = result.getImage().getCompressPath();
        GlideUtils.loadFileImgCircle(mActivity, headPortraitPath, R.mipmap.jilu_def_head_portrait, mIvHeadPortrait);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        UiUtils.showToastShort(mActivity, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    <T extends View> T findView(int id) {
        // The return type is inferred from the assignment target, so callers need no cast.
        return findViewById(id);
    }

    void showProgressDialog(String msg) {
        // A dialog that is still referenced is shown again with the new message instead of a
        // second one being created.
        if (pd == null) {
            pd = ProgressDialog.show(mActivity, null, msg, false, true, null);
        } else {
            pd.setMessage(msg);
            pd.show();
        }
    }

    void hideProgressDialog() {
        // The reference is cleared only when the dialog was showing, so the next
        // showProgressDialog call builds a new one.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
        }
    }


}
