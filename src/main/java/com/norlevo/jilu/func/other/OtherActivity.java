/*
 * Settings screen that sends every tapped row through one shared click listener. Depending on the
 * row, it runs a version check, opens feedback, shows an about page, shows one of two web
 * documents, opens a shake-group picker, logs out, or opens a banner list. The shake-group label
 * comes from the locally stored login user: refreshUser4Local matches the user's configured shake
 * group id against the cached group list. When no list is cached, it asks the server for that
 * single group instead. Picking a new group sends an update request and, on success, runs
 * refreshUser4Local again.
 */
package com.norlevo.jilu.func.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.belrovio.net.http.BizListener;
import com.belrovio.ui.activity.ActivityManager;
import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.app.Global;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.about.JiluAboutActivity;
import com.norlevo.jilu.func.ad.baidu.BannerListActivity;
import com.norlevo.jilu.func.feedback.JiluFeedbackActivityUtil;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetGroupParam;
import com.norlevo.jilu.model.UpdateUserConfigParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherActivity extends MyBaseActivity {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OtherActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_other_setting;
    }

    /**
     * Title bar; its back arrow calls onBackPressed.
     */
    CommonTitleView mCtv;
    /**
     * Shows the current shake group's name; written only by refreshUser4Local, either directly or
     * from its network callback.
     */
    TextView mTvShakeGroup;

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "设置");
        mTvShakeGroup = findView(R.id.tv_shake_group);

        // The return value is discarded here; the about-row branch reads the init config again
        // when tapped.
        JiluSpUtils.getInitConfig();
    }

    @Override
    protected void initEvent() {
        // Every row shares one listener that dispatches on view id, so a new row needs a
        // registration here and a matching branch in onNoDoubleClick.
        findView(R.id.rl_version_check).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_feedback).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_about).setOnClickListener(noDoubleClickListener);
        findView(R.id.tv_protocol).setOnClickListener(noDoubleClickListener);
        findView(R.id.tv_yinsi).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_shake_group).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_logout).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_other_setting).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fills the shake-group label once the views exist; refreshUser4Local reads the login
        // user's config directly, so a logged-in user is expected here.
        refreshUser4Local();
    }

    /**
     * Ids that match no branch are ignored; NoDoubleClickListener suppresses rapid repeat taps.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.rl_version_check == vid) {
                JiluBiz.checkVersion(mActivity, "当前已是最新版本！");
            } else if (R.id.rl_feedback == vid) {
                JiluFeedbackActivityUtil.start(mActivity);
            } else if (R.id.rl_about == vid) {
                // Prefers the server-configured about URL in the hybrid web view, and falls back
                // to the native about screen when the init config is null or its aboutUrl is
                // empty.
                if (JiluSpUtils.getInitConfig() != null && RegUtils.isNoEmpty(JiluSpUtils.getInitConfig().aboutUrl)) {
                    HybridWebviewActivity.Param param = new HybridWebviewActivity.Param();
                    param.url = JiluSpUtils.getInitConfig().aboutUrl;
                    param.title = "关于记路";
                    HybridWebviewActivity.start(mActivity, param);
                } else {
                    JiluAboutActivity.start(mActivity);
                }
            } else if (R.id.tv_protocol == vid) {
                HybridWebviewActivity.Param p = new HybridWebviewActivity.Param();
                p.title = "服务协议";
                // The protocol and privacy pages are fixed paths under Global.BASE_URL, each
                // opened in the hybrid web view with its own title.
                p.url = Global.BASE_URL + "fs/jilu/jilu_protocol.html";
                HybridWebviewActivity.start(mActivity, p);
            } else if (R.id.tv_yinsi == vid) {
                HybridWebviewActivity.Param p = new HybridWebviewActivity.Param();
                p.title = "隐私政策";
                p.url = Global.BASE_URL + "fs/jilu/jilu_yinsi.html";
                HybridWebviewActivity.start(mActivity, p);
            } else if (R.id.rl_shake_group == vid) {
                updateShakeGroup();
            } else if (R.id.rl_logout == vid) {
                logout();
            } else if (R.id.rl_other_setting == vid) {
                BannerListActivity.start(mActivity);
            }
        }
    };

    /**
     * Asks for confirmation first; cancel only dismisses the dialog.
     */
    private void logout() {
        DialogUtils.showDialogConfirmCancel(mActivity, "确认退出吗？", new DialogUtils.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // Stored login state is cleared through JiluSpUtils.logout before the dialog
                // closes, this screen finishes, ActivityManager removes all activities and the
                // login screen starts in a new task.
                JiluSpUtils.logout();
                dialog.dismiss();
                finish();
                ActivityManager.getInstance().removeAllActivitys();
                JiluLoginActivity.startNewTask();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when no groups are cached. Otherwise the picker lists names in the same order
     * as groupList and opens at index 0, so the selected index options1 maps straight back to its
     * Group.
     */
    private void updateShakeGroup() {
        final List<Group> groupList = JiluSpUtils.getLoginUserGroupList();
        if (RegUtils.isNoEmpty(groupList)) {
            List<String> groupNames = new ArrayList<>();
            for (Group g : groupList) {
                groupNames.add(g.getName());
            }
            DialogUtils.showBottomItemsDialog(mActivity, groupNames, 0, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    Group group = groupList.get(options1);
                    // The update carries the login user's id, that user's config id and the chosen
                    // group's id.
                    UpdateUserConfigParam updateUserConfigParam = new UpdateUserConfigParam();
                    updateUserConfigParam.userId = JiluSpUtils.getLoginUser().getId();
                    updateUserConfigParam.userConfigId = JiluSpUtils.getLoginUser().getUserConfig().getId();
                    updateUserConfigParam.shakeGroupId = group.getId();
                    JiluBiz.updateUserConfig(mActivity, false, updateUserConfigParam, new BizListener<CommonResp<User>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<User> body) {
                            // Rereads the label only after a successful update; no failure
                            // callback is overridden, so a failure leaves the label unchanged.
                            refreshUser4Local();
                        }
                    });
                }
            });
        }
    }

    /**
     * Example: with cached groups A (id 1) and B (id 2) and a configured shakeGroupId of 2, the
     * loop sets the label to B. If no id matches, the label keeps its previous text.
     */
    public void refreshUser4Local() {
        Long shakeGroupId = JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId();
        final List<Group> groupList = JiluSpUtils.getLoginUserGroupList();
        if (RegUtils.isNoEmpty(groupList)) {
            for (Group g : groupList) {
                // There is no break, so if several cached groups share the id, the last one's name
                // stays on screen.
                if (g.getId().equals(shakeGroupId)) {
                    mTvShakeGroup.setText(g.getName());
                }
            }
        } else {
            // With no cached list, fetches just the configured group; an empty response, a
            // business failure and a network error all set the fallback label.
            GetGroupParam getGroupParam = new GetGroupParam();
            getGroupParam.groupId = JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId();
            JiluBiz.getGroup(mActivity, false, getGroupParam, new BizListener<CommonResp<Group>>() {
                @Override
                public void onBusinessSuccess(CommonResp<Group> body) {
                    if (RegUtils.isNoEmpty(body.data)) {
                        mTvShakeGroup.setText(body.data.getName());
                    } else {
                        mTvShakeGroup.setText("未指定");
                    }
                }

                @Override
                public void onBusinessFail(int code, String msg) {
                    // The base handling runs first, and the fallback label is written afterwards.
                    super.onBusinessFail(code, msg);
                    mTvShakeGroup.setText("未指定");
                }

                @Override
                public void onNetException(Throwable e) {
                    super.onNetException(e);
                    mTvShakeGroup.setText("未指定");
                }
            });
        }

    }
}
