/*
 * Builds the "me" screen for the logged-in user: nickname, head portrait, travel mode, navigation
 * choice, shake group and remaining point count. Data is loaded on resume, and again when a
 * RefreshUiEvent asking for the point count arrives over EventBus. In both cases getUserInfo runs
 * first, then redraws from the locally stored login user and fetches the used point count. All
 * rows share one click listener that dispatches on the view id. The three settings pickers each
 * send updateUserConfig and redraw from local data on success, and logout clears the login and
 * returns to the login screen.
 */
package com.norlevo.jilu.func.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.belrovio.net.http.BizListener;
import com.belrovio.ui.activity.webview.HybridWebviewActivity;
import com.belrovio.ui.dialog.DialogHelper;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.func.other.OtherActivity;
import com.norlevo.jilu.func.point.JiluCollectPointFragment;
import com.norlevo.jilu.func.user.UpdateUserInfoActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetGroupParam;
import com.norlevo.jilu.model.GetPointCountByUserIdParam;
import com.norlevo.jilu.model.GetUserParam;
import com.norlevo.jilu.model.UpdateUserConfigParam;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.jilu.utils.JiluUiUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的
 */
public class FourFragment extends MyBaseFragment {
    private static final String TAG = FourFragment.class.getSimpleName();
    CommonTitleView mCtv;
    ImageView mIvHeadPortrait;
    TextView mTvNickname;
    TextView mTvTrafficType;
    /**
     * Show the remaining and maximum point counts that refreshPointNum computes.
     */
    TextView mTvRemainPointNum;
    TextView mTvMaxPointNum;
    TextView mTvNaviType;
    /**
     * Shows the name of the group whose id matches the user config's shakeGroupId, or "未指定" when
     * the server lookup fails or returns nothing.
     */
    TextView mTvShakeGroup;
    public static FourFragment newInstance() {
        return new FourFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered from onCreate until onDestroy, so point refresh events reach
        // it for its whole lifetime, not only while resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    Handler mHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // Guarded by isLogin because getUserInfo reads the id from the stored login user.
        if (JiluSpUtils.isLogin()) {// 刷新用户信息
            getUserInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_four;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        mCtv.showTitle("我的");

        mIvHeadPortrait = findView(R.id.iv_head_portrait);
        mTvNickname = findView(R.id.tv_nickname);
        mTvTrafficType = findView(R.id.tv_traffic_type);
        mTvNaviType = findView(R.id.tv_navi_type);
        mTvRemainPointNum = findView(R.id.tv_remain_point_num);
        mTvMaxPointNum = findView(R.id.tv_max_point_num);
        mTvShakeGroup = findView(R.id.tv_shake_group);

        // 初始化配置
        JiluInitConfig initConfig = JiluSpUtils.getInitConfig();
        // The helper row and its divider are shown or hidden together, and only when the init
        // config exists and has a non-empty helper URL.
        if (initConfig != null && RegUtils.isNoEmpty(initConfig.helperUrl)) {
            findView(R.id.rl_helper).setVisibility(View.VISIBLE);
            findView(R.id.view_divider_helper).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.rl_helper).setVisibility(View.GONE);
            findView(R.id.view_divider_helper).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        // All ten rows use the same listener, which branches on the clicked view's id.
        findView(R.id.rl_logout).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_traffic_type).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_navi_type).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_user_info).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_share).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_point_num).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_helper).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_other).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_shake_group).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_collect).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUiEvent event) {
        // Only cmd 2 is handled here: it reloads the user (a task may have raised the maximum), then
        // the remaining point count.
        if (event.cmd == RefreshUiEvent.REFRESH_MY_POINT_NUM && JiluSpUtils.isLogin()) {
            getUserInfo();
        }
    }

    // 获取用户信息
    public void getUserInfo() {
        // Callers check isLogin first, since the user id comes from the stored login user. The
        // success callback ignores the response body and redraws from JiluSpUtils.
        GetUserParam param = new GetUserParam();
        param.userId = JiluSpUtils.getLoginUser().getId();
        JiluBiz.getUser(mActivity, false, param, new BizListener<CommonResp<User>>() {
            @Override
            public void onBusinessSuccess(CommonResp<User> body) {
                // The user is refreshed before the point count because refreshPointNum takes the
                // maximum from the stored user's level.
                refreshUser4Local();
                refreshPointNum();
            }
        });
    }

    private void refreshPointNum() {
        if (JiluSpUtils.isLogin()) {
            GetPointCountByUserIdParam param = new GetPointCountByUserIdParam();
            param.userId = JiluSpUtils.getLoginUser().getId();
            JiluBiz.getPointCountByUserId(mActivity, false, param, new BizListener<CommonResp<Integer>>() {
                @Override
                public void onBusinessSuccess(CommonResp<Integer> body) {
                    if (body.data != null) {
                        // Remaining is the maximum for the user's level minus the used count from
                        // the server. For example, a maximum of 50 with 12 used shows "12" as
                        // used? No: it shows "38" and " / 50".
                        int maxPn = JiluSpUtils.getLoginUser().getUserLevel().getMaxPointNum();
                        int usePn = body.data;
                        int remainPn = maxPn - usePn;
                        // The remaining count is also kept in a static field on JiluMainActivity
                        // so that other code can read it.
                        JiluMainActivity.userRemainPn = remainPn;
                        mTvRemainPointNum.setText(remainPn + "");
                        mTvMaxPointNum.setText(" / " + maxPn);
                    }
                }
            });
        }
    }

    /**
     * Reads only from the locally stored login user and its cached group list. A network call is
     * made only when no groups are cached, to resolve the shake group name.
     */
    public void refreshUser4Local() {
        String nickname = JiluSpUtils.getLoginUser().getNickname();
        if (RegUtils.isEmpty(nickname)) {
        }
        mTvNickname.setText(nickname);
        JiluBiz.loadUserHeadportrait(mActivity, mIvHeadPortrait);
        // The stored value "公交" is shown as "公交/地铁"; any other travel type is shown exactly as
        // stored.
        if ("公交".equals(JiluSpUtils.getLoginUser().getUserConfig().getTrafficType())) {
            mTvTrafficType.setText("公交/地铁");
        } else {
            mTvTrafficType.setText(JiluSpUtils.getLoginUser().getUserConfig().getTrafficType());
        }
        mTvNaviType.setText(JiluSpUtils.getLoginUser().getUserConfig().getNaviType());
        Long shakeGroupId = JiluSpUtils.getLoginUser().getUserConfig().getShakeGroupId();
        List<Group> groupList = JiluSpUtils.getLoginUserGroupList();
        // With cached groups, the loop sets the name of the group whose id equals shakeGroupId. If
        // no group matches, or shakeGroupId is null, the text keeps its previous value.
        if (RegUtils.isNoEmpty(groupList)) {
            for (Group g : groupList) {
                if (shakeGroupId != null && shakeGroupId.equals(g.getId())) {
                    mTvShakeGroup.setText(g.getName());
                }
            }
        } else {
            // Without cached groups, the single group is fetched by id. An empty result, a
            // business failure or a network exception all show "未指定".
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

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.rl_logout == vid) {
                logout();
            } else if (R.id.rl_traffic_type == vid) {
                updateTrafficType();
            } else if (R.id.rl_user_info == vid) {
                UpdateUserInfoActivity.start(mActivity);
            } else if (R.id.rl_share == vid) {
                try {
                    // The share call needs the host to be JiluMainActivity. With any other host
                    // the cast throws, the exception is printed, and nothing is shared.
                    JiluMainActivity act = (JiluMainActivity) mActivity;
                    act.doShare(mActivity, "记路", "一款随时能保存位置的APP",
                            "http://download.example:8095/jilu/jilu_qrcode_1.png",
                            "http://download.example/MyBlog/tooldl");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (R.id.rl_point_num == vid) {
                JiluUiUtil.showPointTaskDialog(mActivity);
            } else if (R.id.rl_other == vid) {
                OtherActivity.start(mActivity);
            } else if (R.id.rl_helper == vid) {// 帮助
                JiluInitConfig initConfig = JiluSpUtils.getInitConfig();
                // The helper URL is checked again at click time, because the config is read fresh
                // from JiluSpUtils rather than kept from initView.
                if (initConfig != null && RegUtils.isNoEmpty(initConfig.helperUrl)) {
                    HybridWebviewActivity.Param param = new HybridWebviewActivity.Param();
                    param.title = "帮助";
                    param.url = initConfig.helperUrl;
                    HybridWebviewActivity.start(mActivity, param);
                }
            } else if (R.id.rl_navi_type == vid) {
                updateNaviType();
            } else if (R.id.rl_shake_group == vid) {
                updateShakeGroup();
            } else if (R.id.rl_collect == vid) {
                // Opens the collected points list inside the generic single-fragment host
                // activity.
                MyOneFragmentActivity.start(mActivity, JiluCollectPointFragment.class);
            }
        }
    };

    /**
     * Does nothing when the user has no cached groups. Otherwise it offers their names in a bottom
     * picker, starting at the first entry.
     */
    private void updateShakeGroup() {
        List<Group> groupList = JiluSpUtils.getLoginUserGroupList();
        if (RegUtils.isNoEmpty(groupList)) {
            List<String> groupNames = new ArrayList<>();
            for (Group g : groupList) {
                groupNames.add(g.getName());
            }
            DialogUtils.showBottomItemsDialog(mActivity, groupNames, 0, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The names were added in the same order as groupList, so options1 maps
                    // straight back to the chosen Group.
                    Group group = groupList.get(options1);

                    UpdateUserConfigParam updateUserConfigParam = new UpdateUserConfigParam();
                    updateUserConfigParam.userId = JiluSpUtils.getLoginUser().getId();
                    updateUserConfigParam.userConfigId = JiluSpUtils.getLoginUser().getUserConfig().getId();
                    // Only the user id, config id and shakeGroupId are set, so this request
                    // changes just the shake group.
                    updateUserConfigParam.shakeGroupId = group.getId();
                    JiluBiz.updateUserConfig(mActivity, false, updateUserConfigParam, new BizListener<CommonResp<User>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<User> body) {
                            refreshUser4Local();
                        }
                    });
                }
            });
        }
    }

    private void updateNaviType() {
        // The chosen index is mapped to the label at the same position in this array. Index 0, or
        // any index outside 0 to 3, stores "每次询问".
        DialogUtils.showItemsDialog(mActivity, new String[]{"每次询问", "高德地图", "百度地图", "腾讯地图"}, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                String naviType = "每次询问";
                if (index == 0) {
                    naviType = "每次询问";
                } else if (index == 1) {
                    naviType = "高德地图";
                } else if (index == 2) {
                    naviType = "百度地图";
                } else if (index == 3) {
                    naviType = "腾讯地图";
                }
                UpdateUserConfigParam param = new UpdateUserConfigParam();
                param.userId = JiluSpUtils.getLoginUser().getId();
                param.userConfigId = JiluSpUtils.getLoginUser().getUserConfig().getId();
                param.naviType = naviType;
                JiluBiz.updateUserConfig(mActivity, false, param, new BizListener<CommonResp<User>>() {
                    @Override
                    public void onBusinessSuccess(CommonResp<User> body) {
                        refreshUser4Local();
                    }
                });
            }
        });
    }

    public String aa() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateTrafficType() {
        // The custom dialog's radio group is preset from the stored travel type. Bus is checked
        // first so that an unknown or null type still leaves one button selected.
        Dialog dialog = DialogHelper.showCustomDialog(mActivity, R.layout.jilu_dialog_update_traffic_type);
        RadioGroup rg = dialog.findViewById(R.id.rg);
        String curTrafficType = JiluSpUtils.getLoginUser().getUserConfig().getTrafficType();// 出行方式
        rg.check(R.id.rb_bus);
        if ("公交".equals(curTrafficType)) {
            rg.check(R.id.rb_bus);
        } else if ("步行".equals(curTrafficType)) {
            rg.check(R.id.rb_walk);
        } else if ("骑行".equals(curTrafficType)) {
            rg.check(R.id.rb_riding);
        } else if ("驾车".equals(curTrafficType)) {
            rg.check(R.id.rb_drive);
        }

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog dismisses it without sending anything.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent. The checked button is mapped
                // back to a travel type string, and "公交" is used if no known button is checked.
                dialog.dismiss();
                int cid = rg.getCheckedRadioButtonId();
                String trafficType = "公交";
                if (R.id.rb_bus == cid) {
                    trafficType = "公交";
                } else if (R.id.rb_walk == cid) {
                    trafficType = "步行";
                } else if (R.id.rb_riding == cid) {
                    trafficType = "骑行";
                } else if (R.id.rb_drive == cid) {
                    trafficType = "驾车";
                }
                UpdateUserConfigParam param = new UpdateUserConfigParam();
                param.userId = JiluSpUtils.getLoginUser().getId();
                param.userConfigId = JiluSpUtils.getLoginUser().getUserConfig().getId();
                param.trafficType = trafficType;
                // Unlike the other two settings updates, this call passes true. On success,
                // refreshUser4Local redraws the travel type from the stored user.
                JiluBiz.updateUserConfig(mActivity, true, param, new BizListener<CommonResp<User>>() {
                    @Override
                    public void onBusinessSuccess(CommonResp<User> body) {
                        refreshUser4Local();
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation first. Confirm clears the stored login, opens the login screen and
     * finishes the host activity, so going back does not return to this screen. Cancel only closes
     * the dialog.
     */
    private void logout() {
        DialogUtils.showDialogConfirmCancel(mActivity, "确认退出吗？", new DialogUtils.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                JiluSpUtils.logout();
                dialog.dismiss();
                JiluLoginActivity.start(mActivity);
                mActivity.finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }
}
