/*
 * Shows a list of points (locations), either those of one group or the user's points marked as
 * often used, with actions to open, navigate to, pin, edit, delete or toggle each point. The mode
 * is chosen by groupId, read in initView from the serialized Param argument: a non-null, non-zero
 * id lists that group's points, anything else lists the often-used points. refreshData sets the
 * title and refills mData in place, and it runs on each onResume, after each successful action,
 * and whenever a REFRESH_POINT_LIST event arrives on the EventBus. A successful delete posts
 * REFRESH_MY_POINT_NUM so other screens can update their point counts.
 */
package com.norlevo.jilu.func.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.adapter.recyclerview.CommonAdapter;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.dialog.NavigationHelper;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.func.point.JiluAddPointActivity;
import com.norlevo.jilu.func.point.JiluOpenPointDetailActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeletePointParam;
import com.norlevo.jilu.model.GetPointListByGroupIdParam;
import com.norlevo.jilu.model.GetPointListByUserIdAndIsOftenParam;
import com.norlevo.jilu.model.UpdatePointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页--点列表
 */
public class TwoFragment extends MyBaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so events are received for
        // the fragment's whole life, including while it is not resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    CommonTitleView mCtv;
    RecyclerView mRvContent;
    List<Point> mData = new ArrayList<>();
    CommonAdapter<Point> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_two;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Runs on the main thread because refreshData changes views; event commands other than
     * REFRESH_POINT_LIST are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUiEvent event) {
        if (event.cmd == RefreshUiEvent.REFRESH_POINT_LIST) {
            refreshData();
        }
    }

    /**
     * Null or 0 selects the often-used mode in refreshData.
     */
    Long groupId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The argument must be stored under the key "param" as a Param; a missing bundle or a null
        // value leaves groupId null, and a value of the wrong type is caught and logged, with the
        // same result.
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                Param param = (Param) bundle.getSerializable("param");
                if (param != null) {
                    groupId = param.groupId;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mCtv = findView(R.id.ctv_title);
        // The title starts empty and is filled in by refreshData, whose text depends on the mode.
        mCtv.showTitle("");

        mRvContent = findView(com.belrovio.ui.R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new CommonAdapter<Point>(mActivity, R.layout.jilu_item_frag_two_point, mData) {
            @Override
            protected void convert(ViewHolder holder, final Point item, int position) {
                ImageView ivImg = holder.getView(R.id.iv_img);
                String coverUrl = JiluBiz.getPointCoverUrl(item);
                // Loads the cover image tied to this fragment's lifecycle, with a default drawable
                // shown while loading or on failure.
                GlideUtils.loadNetImg(TwoFragment.this, coverUrl, R.drawable.jilu_def_point_img, ivImg);
                holder.setText(R.id.tv_name, item.getName());
                // A city name ending in 市 has that final character cut off, e.g. a three-character
                // name is shown as its first two; any other value, including null, is shown as it
                // is.
                if (RegUtils.isNoEmpty(item.getCity()) && item.getCity().endsWith("市")) {
                    holder.setText(R.id.tv_city, item.getCity().substring(0, item.getCity().length() - 1));
                } else {
                    holder.setText(R.id.tv_city, item.getCity());
                }
                holder.setText(R.id.tv_remark, item.getRemark());
                holder.setText(R.id.tv_time, item.getCreateTime());

                holder.getView(R.id.tv_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation chooser gets the point's coordinates plus the traffic
                        // type and navigation type from the stored login user's config.
                        NavigationHelper.showNavigationChooseDialog(mActivity, item.getLongitude(), item.getLatitude()
                                , JiluSpUtils.getLoginUser().getUserConfig().getTrafficType(), JiluSpUtils.getLoginUser().getUserConfig().getNaviType());
                    }
                });

                holder.getView(R.id.fl_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemMenu(item);
                    }
                });
            }
        };
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvent() {
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                final Point item = mData.get(position);
                JiluOpenPointDetailActivity.start(mActivity, item.getId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                final Point item = mData.get(position);
                showItemMenu(item);
                return true;
            }
        });
    }

    private void showItemMenu(final Point item) {
        // The fourth menu label is chosen from the point's current often-used state, so the same
        // entry sets or clears it.
        String commonStr = item.judgeIsOften() ? "取消常用" : "设为常用";
        DialogUtils.showItemsDialog(mActivity, new String[]{"置顶", "修改", "删除", commonStr}, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Indices follow the array order: 0 pin to top, 1 edit, 2 delete, 3 toggle
                // often-used.
                if (index == 0) {
                    dialog.dismiss();
                    UpdatePointParam param = new UpdatePointParam();
                    param.pointId = item.getId();
                    // Pinning sends 1000 less than the orderVal of the point currently shown
                    // first; e.g. 3000 on the top row gives this point 2000.
                    param.orderVal = mData.get(0).getOrderVal() - 1000;
                    param.userId = JiluSpUtils.getLoginUser().getId();
                    JiluBiz.updatePoint(mActivity, false, param, null, new BizListener<CommonResp<String>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<String> body) {
                            refreshData();
                        }
                    });

                } else if (index == 1) {
                    dialog.dismiss();
                    // Passing the point id opens the add-point screen in edit mode; the refresh in
                    // onResume shows the changes.
                    JiluAddPointActivity.start(mActivity, item.getId());
                } else if (index == 2) {
                    dialog.dismiss();
                    DialogUtils.showDialogConfirmCancel(mActivity, "确认删除吗？", new DialogUtils.DialogListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();

                            DeletePointParam param = new DeletePointParam();
                            param.pointId = item.getId();
                            JiluBiz.deletePoint(mActivity, false, param, new BizListener<CommonResp<String>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<String> body) {
                                    UiUtils.showToastShort(mActivity, "删除成功！");
                                    // Other screens listening for REFRESH_MY_POINT_NUM can update
                                    // their count of the user's points.
                                    EventBus.getDefault().post(new RefreshUiEvent(RefreshUiEvent.REFRESH_MY_POINT_NUM));
                                    refreshData();
                                }
                            });
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                } else if (index == 3) {
                    dialog.dismiss();

                    UpdatePointParam param = new UpdatePointParam();
                    param.pointId = item.getId();
                    int updateFlag;
                    // Sends the opposite of the current state: 1 when the point is not often used,
                    // 0 when it is.
                    if (!item.judgeIsOften()) {
                        //需要设为常用
                        updateFlag = 1;
                    } else {
                        updateFlag = 0;
                    }
                    param.isOften = updateFlag;
                    param.userId = JiluSpUtils.getLoginUser().getId();
                    JiluBiz.updatePoint(mActivity, false, param, null, new BizListener<CommonResp<String>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<String> body) {
                            // In often-used mode, a point switched to 0 drops out of the list
                            // after this reload.
                            refreshData();
                            UiUtils.showToastShort(mActivity, "操作成功！");
                        }
                    });
                }
            }
        });
    }

    private void refreshData() {
        // A group id other than null or 0 selects the group mode; otherwise the often-used list of
        // the login user is shown.
        if (groupId != null && groupId != 0) {
            // The group name for the title comes from the locally stored login user's groups, not
            // from the server.
            final Group g = JiluSpUtils.getLoginUserGroupByGroupId(groupId);
            // The title and back button are set again on each refresh, and the back button goes
            // through the no-double-click filter.
            mCtv.showLeftImgAndTitle(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mActivity.onBackPressed();
                }
            }, g.getName());

            final GetPointListByGroupIdParam param = new GetPointListByGroupIdParam();
            param.groupId = groupId;
            JiluBiz.getPointListByGroupId(mActivity, false, param, new BizListener<CommonResp<List<Point>>>() {
                @Override
                public void onBusinessSuccess(CommonResp<List<Point>> body) {
                    // Clearing before the emptiness check makes an empty or null response empty
                    // the list.
                    mData.clear();
                    if (RegUtils.isNoEmpty(body.data)) {
                        mData.addAll(body.data);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            mCtv.showLeftImgAndTitle(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    mActivity.onBackPressed();
                }
            }, "常用位置");
            GetPointListByUserIdAndIsOftenParam param = new GetPointListByUserIdAndIsOftenParam();
            param.userId = JiluSpUtils.getLoginUser().getId();
            // 1 asks only for points marked as often used, the same value the toggle sends to mark
            // one.
            param.isOften = 1;
            JiluBiz.getPointListByUserIdAndIsOften(mActivity, false, param, new BizListener<CommonResp<List<Point>>>() {
                @Override
                public void onBusinessSuccess(CommonResp<List<Point>> body) {
                    mData.clear();
                    if (RegUtils.isNoEmpty(body.data)) {
                        mData.addAll(body.data);
                    }

                    mAdapter.notifyDataSetChanged();

                    // The empty hint is shown or hidden only in the often-used mode; the group
                    // mode never changes it.
                    if (mData != null && mData.size() > 0) {
                        findView(R.id.ll_not_hint).setVisibility(View.GONE);
                    } else {
                        findView(R.id.ll_not_hint).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Serializable so it can be put into the fragment's argument bundle under "param";
     * ThreeFragment fills in groupId when it opens a group.
     */
    public static class Param implements Serializable {
        public Long groupId;
    }
}
