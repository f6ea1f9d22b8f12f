/*
 * Shows a list of saved points and lets each row be opened, navigated to or managed from a menu.
 * The list holds either the points of one group, when the "param" argument carries a non-zero
 * groupId, or else the login user's points flagged as often. initView reads the argument and
 * builds the adapter over mData, and initEvent wires the row and header clicks. refreshData
 * reloads mData from the server on every resume, on a REFRESH_POINT_LIST event and after each
 * successful menu action, so changes made through JiluBiz show up by reloading rather than by
 * editing mData locally.
 */
package com.norlevo.jilu.func.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.adapter.recyclerview.CommonAdapter;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.dialog.NavigationHelper;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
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

public class JiluOftenFragment extends MyBaseFragment {

    /**
     * Created in initView over mData; initEvent attaches its click listener, so it must exist
     * before initEvent runs.
     */
    CommonAdapter<Point> mAdapter;

    RelativeLayout mCtv;
    RecyclerView mRvContent;

    /**
     * The list handed to the adapter; refreshData clears and refills it in place and never
     * reassigns it, so the adapter and the click handlers keep indexing the same list.
     */
    List<Point> mData = new ArrayList<>();
    /**
     * Null or 0 selects the user's often list in refreshData; any other value selects that group's
     * points.
     */
    Long        groupId;

    /**
     * Passed in the fragment arguments under the key "param"; only groupId is read from it.
     */
    public static class Param implements Serializable {
        public Long groupId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent only receives events while the
        // fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_often_location;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // With no arguments, a null "param", or a value that fails the cast (the exception is
        // caught and printed), groupId stays null and the often list is shown.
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

        mCtv = findView(R.id.ctv);
        mRvContent = findView(com.belrovio.ui.R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Binds each Point to a row; the menu and navigation listeners capture the row's own item
        // rather than a position.
        mAdapter = new CommonAdapter<Point>(mActivity, R.layout.jilu_item_frag_two_point, mData) {
            @Override
            protected void convert(ViewHolder holder, final Point item, int position) {

                ImageView ivImg = holder.getView(R.id.iv_img);

                String imgPath = JiluBiz.getPointCoverUrl(item);
                // Falls back to the default point image when the cover URL is missing or fails to
                // load.
                GlideUtils.loadNetImg(JiluOftenFragment.this, imgPath, R.drawable.jilu_def_point_img, ivImg);
                holder.setText(R.id.tv_name, item.getName());
                // Drops one trailing 市 from the city name, so "杭州市" shows as "杭州"; an empty city,
                // or one without that suffix, is shown unchanged.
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
                        // Passes longitude before latitude, plus the login user's stored traffic
                        // type and navigation type, to the navigation chooser.
                        NavigationHelper.showNavigationChooseDialog(mActivity, item.getLongitude(), item.getLatitude(), JiluSpUtils.getLoginUser().getUserConfig().getTrafficType(), JiluSpUtils.getLoginUser().getUserConfig().getNaviType());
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
    protected void initEvent() {
        // Position comes straight from the adapter and is used as an index into mData, which the
        // adapter was built over.
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {//点击item
                Point item = mData.get(position);
                JiluOpenPointDetailActivity.start(mActivity, item.getId());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {//长按
                Point item = mData.get(position);
                showItemMenu(item);
                // Returning true marks the long press as handled after opening the same menu that
                // the row's menu button opens.
                return true;
            }
        });

        // Both header views share one click filter, which ignores rapid repeated taps.
        findView(R.id.ll_left).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_search).setOnClickListener(noDoubleClickListener);
    }

    /**
     * The fourth menu entry reads "set often" or "cancel often" according to the point's current
     * flag.
     */
    private void showItemMenu(Point item) {
        String favoriteStr = "设为常用";
        if (item.judgeIsOften()) {
            favoriteStr = "取消常用";
        }
        // Index 0 pins, 1 edits, 2 deletes and 3 toggles the often flag, in the order of this
        // array.
        DialogUtils.showItemsDialog(mActivity, new String[]{"置顶", "修改", "删除", favoriteStr}, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                if (index == 0) {//置顶
                    dialog.dismiss();
                    UpdatePointParam updatePointParam = new UpdatePointParam();
                    updatePointParam.pointId = item.getId();
                    // Pinning takes the orderVal of the first row on screen and subtracts 1000, so
                    // a top row at 5000 gives the chosen point 4000; the list then reloads.
                    updatePointParam.orderVal = mData.get(0).getOrderVal() - 1000;
                    updatePointParam.userId = JiluSpUtils.getLoginUser().getId();
                    JiluBiz.updatePoint(mActivity, false, updatePointParam, null, new BizListener<CommonResp<String>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<String> body) {
                            refreshData();
                        }
                    });
                } else if (index == 1) {//修改
                    dialog.dismiss();
                    // Edit opens the add-point screen with this point's id; the list reloads when
                    // this fragment resumes afterwards.
                    JiluAddPointActivity.start(mActivity, item.getId());
                } else if (index == 2) {//删除
                    dialog.dismiss();
                    // Deletion only happens after a second confirm dialog, and both buttons
                    // dismiss that dialog.
                    DialogUtils.showDialogConfirmCancel(mActivity, "确认删除吗？", new DialogUtils.DialogListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            DeletePointParam deletePointParam = new DeletePointParam();
                            deletePointParam.pointId = item.getId();
                            JiluBiz.deletePoint(mActivity, false, deletePointParam, new BizListener<CommonResp<String>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<String> body) {
                                    UiUtils.showToastShort(mActivity, "删除成功！");
                                    // Announces that the user's point count changed; onEvent here
                                    // ignores this command and reloads through the direct
                                    // refreshData call below.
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
                } else if (index == 3) {//常用
                    // The new flag is the inverse of the current one: 0 when the point is already
                    // often, 1 otherwise.
                    int updateFlag = 0;
                    if (item.judgeIsOften()) {//取消常用
                        updateFlag = 0;
                    } else {//设为常用
                        updateFlag = 1;
                    }

                    dialog.dismiss();
                    UpdatePointParam updatePointParam = new UpdatePointParam();
                    updatePointParam.pointId = item.getId();
                    updatePointParam.isOften = updateFlag;
                    updatePointParam.userId = JiluSpUtils.getLoginUser().getId();
                    JiluBiz.updatePoint(mActivity, false, updatePointParam, null, new BizListener<CommonResp<String>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<String> body) {
                            refreshData();
                            UiUtils.showToastShort(mActivity, "操作成功！");
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Reloading on each resume also picks up changes made on the detail and edit screens opened
     * from this list.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Delivered on the main thread, since it touches the adapter through refreshData; any command
     * other than REFRESH_POINT_LIST is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUiEvent refreshUiEvent) {
        if (RefreshUiEvent.REFRESH_POINT_LIST == refreshUiEvent.cmd) {
            refreshData();
        }
    }

    /**
     * Chooses the group request or the often-list request from groupId; both replace mData with
     * the response and redraw the list.
     */
    private void refreshData() {
        // The null test must come first, since comparing with 0 unboxes groupId.
        if (groupId != null && 0 != groupId) {
            JiluSpUtils.getLoginUserGroupByGroupId(groupId);
            GetPointListByGroupIdParam param = new GetPointListByGroupIdParam();
            param.groupId = groupId;
            // Group mode sends only the group id; this branch leaves the empty-list hint as it is.
            JiluBiz.getPointListByGroupId(mActivity, false, param, new BizListener<CommonResp<List<Point>>>() {
                @Override
                public void onBusinessSuccess(CommonResp<List<Point>> body) {
                    // Clearing before the emptiness check means an empty or missing data field
                    // leaves an empty list instead of stale rows.
                    mData.clear();
                    if (RegUtils.isNoEmpty(body.data)) {
                        mData.addAll(body.data);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            GetPointListByUserIdAndIsOftenParam param = new GetPointListByUserIdAndIsOftenParam();
            param.userId = JiluSpUtils.getLoginUser().getId();
            // 1 requests only the points whose often flag is set, matching the flag written by the
            // menu toggle.
            param.isOften = 1;
            JiluBiz.getPointListByUserIdAndIsOften(mActivity, false, param, new BizListener<CommonResp<List<Point>>>() {
                @Override
                public void onBusinessSuccess(CommonResp<List<Point>> body) {
                    mData.clear();
                    if (RegUtils.isNoEmpty(body.data)) {
                        mData.addAll(body.data);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The empty hint is hidden once at least one point arrived and shown
                    // otherwise.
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
     * Handles the back button and the search entry, which opens the search fragment in a
     * single-fragment activity.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.ll_left == vid) {
                mActivity.onBackPressed();
            } else if (R.id.rl_search == vid) {
                MyOneFragmentActivity.start(mActivity, JiluSearchPointFragment.class);
            }
        }
    };

}
