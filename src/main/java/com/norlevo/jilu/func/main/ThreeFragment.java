/*
 * Shows the logged-in user's groups as a list and lets the user open, pin, edit, delete or add a
 * group. Each onResume calls refreshData, which fetches the groups for the stored login user and
 * refills mData, the same list the adapter renders, then notifies the adapter. A tap opens
 * TwoFragment inside MyOneFragmentActivity with that group's id, and a long press or the row's
 * menu button opens the action dialog. After a pin or delete succeeds the list is reloaded, and a
 * delete also posts an event asking point lists to refresh.
 */
package com.norlevo.jilu.func.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.adapter.recyclerview.CommonAdapter;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.func.group.JiluAddGroupActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeleteGroupParam;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.UpdateGroupParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页--我
 */
public class ThreeFragment extends MyBaseFragment {

    public static ThreeFragment newInstance() {
        return new ThreeFragment();
    }

    CommonTitleView mCtv;
    RecyclerView mRvContent;
    /**
     * The adapter is built over this exact list object, so refreshes clear and refill it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    List<Group> mData = new ArrayList<>();
    CommonAdapter<Group> mAdapter;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume is how changes made in JiluAddGroupActivity (add or edit) show
        // up when the user comes back.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_three;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv_title);
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        }, "我的位置");

        mRvContent = findView(com.belrovio.ui.R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Each row shows the group name and wires its menu button to the same dialog the long
        // press opens.
        mAdapter = new CommonAdapter<Group>(mActivity, R.layout.jilu_three_item, mData) {
            @Override
            protected void convert(ViewHolder holder, final Group item, int position) {
                holder.setText(R.id.tv_group_name, item.getName());
                holder.getView(R.id.fl_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showItemMenu(item);
                    }
                });
                // Visibility is set on every bind, so a recycled row always ends up with the menu
                // button shown.
                holder.getView(R.id.fl_menu).setVisibility(View.VISIBLE);
            }
        };
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initEvent() {
        // Uses mAdapter, so initView must already have created it.
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                TwoFragment.Param param = new TwoFragment.Param();
                // The position indexes mData directly, which holds because the adapter renders
                // that same list.
                param.groupId = mData.get(position).getId();
                MyOneFragmentActivity.start(mActivity, TwoFragment.class, param);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                final Group item = mData.get(position);
                showItemMenu(item);
                // Returning true marks the long press as handled.
                return true;
            }
        });
        findView(R.id.rl_add_group).setOnClickListener(noDoubleClickListener);
    }

    private void showItemMenu(final Group item) {
        // The chosen index follows the array order: 0 pin to top, 1 edit, 2 delete.
        DialogUtils.showItemsDialog(mActivity, new String[]{"置顶", "修改", "删除"}, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                dialog.dismiss();
                if (index == 0) {
                    UpdateGroupParam param = new UpdateGroupParam();
                    param.groupId = item.getId();
                    // Pinning gives this group 1000 less than the orderVal of the row currently
                    // shown first; e.g. if that row has 5000, this group is sent 4000, and the
                    // list is reloaded on success.
                    param.orderVal = mData.get(0).getOrderVal() - 1000;
                    JiluBiz.updateGroup(mActivity, false, param, new BizListener<CommonResp<String>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<String> body) {
                            refreshData();
                        }
                    });
                } else if (index == 1) {
                    // Passing the group id opens the add screen for editing; the result is picked
                    // up by the refresh in onResume.
                    JiluAddGroupActivity.start(mActivity, item.getId());
                } else if (index == 2) {
                    // The confirmation warns that all points in the group are deleted with it, so
                    // the deletion is only sent from onConfirm.
                    DialogUtils.showDialogConfirmCancel(mActivity, "确认删除吗？组内的点也会全部删除！", new DialogUtils.DialogListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();

                            final DeleteGroupParam param = new DeleteGroupParam();
                            param.groupId = item.getId();
                            param.userId = JiluSpUtils.getLoginUser().getId();
                            JiluBiz.deleteGroup(mActivity, false, param, new BizListener<CommonResp<String>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<String> body) {
                                    UiUtils.showToastLong(mActivity, body.msg);
                                    // TwoFragment subscribes to REFRESH_POINT_LIST, so an open
                                    // point list reloads after its group's points are gone.
                                    EventBus.getDefault().post(new RefreshUiEvent(RefreshUiEvent.REFRESH_POINT_LIST));
                                    refreshData();
                                }
                            });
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

    /**
     * Filters repeated taps; the add-group row is the only view it handles.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.rl_add_group == vid) {
                // Starting without an id opens the screen for creating a new group.
                JiluAddGroupActivity.start(mActivity);
            }
        }
    };

    /**
     * Requests all groups of the stored login user; the list is replaced only when the business
     * call succeeds.
     */
    private void refreshData() {
        GetGroupListByUserIdParam param = new GetGroupListByUserIdParam();
        param.userId = JiluSpUtils.getLoginUser().getId();
        JiluBiz.getGroupListByUserId(mActivity, false, param, new BizListener<CommonResp<List<Group>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<Group>> body) {
                // Clearing before the emptiness check means an empty or null data field leaves the
                // list empty instead of keeping stale rows.
                mData.clear();
                if (RegUtils.isNoEmpty(body.data)) {
                    mData.addAll(body.data);
                }

                mAdapter.notifyDataSetChanged();
            }
        });

    }

}
