/*
 * Lets the login user search their saved points by name and manage the results with the same row
 * layout and item menu as the often list. Nothing loads until the search button, or the keyboard
 * search action routed to it, submits non-empty text. That text is kept in searchContent, and
 * refreshData asks getPointList3 for the user's points filtered by it. Each successful menu action
 * calls refreshData again with the same searchContent, so the list stays filtered. This fragment
 * does not register with EventBus and does not reload on resume.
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
import com.belrovio.ui.widget.search.SearchLayout;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.KeyBoardUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.event.RefreshUiEvent;
import com.norlevo.jilu.func.point.JiluAddPointActivity;
import com.norlevo.jilu.func.point.JiluOpenPointDetailActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeletePointParam;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.model.UpdatePointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JiluSearchPointFragment extends MyBaseFragment {

    CommonAdapter<Point> mAdapter;

    CommonTitleView mCtv;
    SearchLayout    mSearchLayout;
    RecyclerView    mRvContent;

    /**
     * Backing list of the adapter; refreshData clears and refills it in place, and row clicks
     * index into it by adapter position.
     */
    List<Point> mData = new ArrayList<>();

    /**
     * The last submitted search text; it is set only when a non-empty search is submitted and is
     * reused by every later refreshData call.
     */
    private String searchContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_search_point;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        // Sets the title text and makes the title's left image act as back, filtered against
        // repeated taps.
        mCtv.showLeftImgAndTitle(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mActivity.onBackPressed();
            }
        }, "搜索位置");
        mSearchLayout = findView(R.id.search_layout);
        mRvContent = findView(com.belrovio.ui.R.id.rv_content);
        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Binds each Point to a row the same way as the often list; listeners capture the row's
        // item rather than its position.
        mAdapter = new CommonAdapter<Point>(mActivity, R.layout.jilu_item_frag_two_point, mData) {
            @Override
            protected void convert(ViewHolder holder, final Point item, int position) {

                ImageView ivImg = holder.getView(R.id.iv_img);

                String imgPath = JiluBiz.getPointCoverUrl(item);
                GlideUtils.loadNetImg(JiluSearchPointFragment.this, imgPath, R.drawable.jilu_def_point_img, ivImg);
                holder.setText(R.id.tv_name, item.getName());
                // Drops one trailing 市 from the city, so "杭州市" shows as "杭州"; other values are
                // shown as they are.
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
                        // Opens the navigation chooser with longitude, then latitude, and the
                        // login user's traffic and navigation types.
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
        // Short click opens the point's detail screen; long press opens the item menu and reports
        // the press as handled.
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
                return true;
            }
        });

        // The search button is the single entry point for running a search.
        findView(R.id.btn_search).setOnClickListener(noDoubleClickListener);
        // Typing alone does nothing; a search only runs when it is submitted.
        mSearchLayout.setListener(new SearchLayout.SearchLayoutListener() {
            @Override
            public void onTextChanged(String searchStr) {
            }

            // Submitting from the search field clicks the search button, so the keyboard action
            // goes through the same hiding, empty check and reload.
            @Override
            public void onSearchClick(String searchStr) {
                //隐藏键盘
                findView(R.id.btn_search).performClick();
            }

        });
    }

    /**
     * Menu labels and indexes match the often list: 0 pin, 1 edit, 2 delete, 3 toggle often.
     */
    private void showItemMenu(Point item) {
        String favoriteStr = "设为常用";
        if (item.judgeIsOften()) {
            favoriteStr = "取消常用";
        }
        DialogUtils.showItemsDialog(mActivity, new String[]{"置顶", "修改", "删除", favoriteStr}, new DialogUtils.DialogItemsListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Pinning here makes two requests in sequence: first the user's whole list, then
                // the update.
                if (index == 0) {//置顶
                    dialog.dismiss();
                    UpdatePointParam updatePointParam = new UpdatePointParam();
                    updatePointParam.pointId = item.getId();
                    // The new orderVal is 1000 below the user's top point overall, e.g. 5000 gives
                    // 4000; it is read from the user's whole list (no name filter), since the
                    // first search result need not be that point.
                    GetPointList3Param allParam = new GetPointList3Param();
                    allParam.userId = JiluSpUtils.getLoginUser().getId();
                    // The update is sent only from inside this callback, so orderVal is known
                    // before it goes out.
                    JiluBiz.getPointList3(mActivity, false, allParam, new BizListener<CommonResp<List<Point>>>() {
                        @Override
                        public void onBusinessSuccess(CommonResp<List<Point>> all) {
                            updatePointParam.orderVal = all.data.get(0).getOrderVal() - 1000;
                            updatePointParam.userId = JiluSpUtils.getLoginUser().getId();
                            JiluBiz.updatePoint(mActivity, false, updatePointParam, null, new BizListener<CommonResp<String>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<String> body) {
                                    // Reloads with the current searchContent, so the pinned point
                                    // shows in its new place among the filtered results.
                                    refreshData();
                                }
                            });
                        }
                    });
                } else if (index == 1) {//修改
                    dialog.dismiss();
                    // Opens the add-point screen in edit mode for this point; this fragment does
                    // not reload by itself on return.
                    JiluAddPointActivity.start(mActivity, item.getId());
                } else if (index == 2) {//删除
                    dialog.dismiss();
                    // The delete request is only sent after the confirm dialog's confirm button;
                    // cancel just closes it.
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
                                    // Tells other screens that the user's point count changed;
                                    // this fragment is not registered to receive it.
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
                    // The new flag inverts the current one: 0 when already often, 1 otherwise.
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
     * No reload here, so returning from the detail or edit screen keeps the last results until
     * another search or menu action.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the user id and searchContent as the name filter; every path that reaches this method
     * runs after a non-empty search has set it.
     */
    private void refreshData() {
        GetPointList3Param getPointList3Param = new GetPointList3Param();
        getPointList3Param.userId = JiluSpUtils.getLoginUser().getId();
        getPointList3Param.name = searchContent;
        JiluBiz.getPointList3(mActivity, false, getPointList3Param, new BizListener<CommonResp<List<Point>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<Point>> body) {
                // Clearing before the check means an empty or missing result leaves no stale rows.
                mData.clear();
                if (RegUtils.isNoEmpty(body.data)) {
                    mData.addAll(body.data);
                }
                mAdapter.notifyDataSetChanged();
                // Shows the empty hint when the search found nothing and hides it otherwise.
                if (mData != null && mData.size() > 0) {
                    findView(R.id.ll_not_hint).setVisibility(View.GONE);
                } else {
                    findView(R.id.ll_not_hint).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only reacts to the search button; rapid repeated taps are filtered out.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int vid = v.getId();
            if (R.id.btn_search == vid) {
                try {
                    // A failure while hiding the keyboard is printed and does not stop the search.
                    KeyBoardUtils.closeKeybord(mSearchLayout.etSearch, mActivity);//隐藏键盘
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String content = mSearchLayout.etSearch.getText().toString();
                // When RegUtils.isEmpty reports the text empty, only a toast is shown, and the
                // previous searchContent and results are kept.
                if (RegUtils.isEmpty(content)) {
                    UiUtils.showToastShort(mActivity, "请输入搜索内容");
                } else {
                    // Stored before refreshData so that later menu actions repeat this same
                    // search.
                    searchContent = content;
                    refreshData();
                }
            }
        }
    };
}
