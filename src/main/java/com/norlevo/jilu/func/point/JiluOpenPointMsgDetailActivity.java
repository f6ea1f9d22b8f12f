/*
 * Shows one shared point with its owner, images, like and collect state and, for open points, a
 * two-level comment thread where the user can like, reply to, write or delete comments. The launch
 * extras give pointId and parentId. initData then starts the point request and the collect-status
 * request. The point response fills the header, decides whether comments load at all, and builds
 * the image grid. Every comment change goes through a JiluBiz request whose success callback calls
 * refreshComment, which refetches the list and flattens parents and replies into mCommentData for
 * the two-layout adapter. Like state for points and comments is kept locally through JiluSpUtils
 * and flipped only after the server reports success.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.adapter.recyclerview.ItemViewDelegate;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.ui.widget.edittext.FilterEditText;
import com.belrovio.utils.DateUtils;
import com.belrovio.utils.DensityUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.KeyBoardUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.entity.Collect;
import com.norlevo.jilu.entity.CommonComment;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.model.AddCollectParam;
import com.norlevo.jilu.model.AddCommonCommentParam;
import com.norlevo.jilu.model.AddPointCommentNumParam;
import com.norlevo.jilu.model.AddPointLikeNumParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeleteCollectParam;
import com.norlevo.jilu.model.DeleteCommonCommentParam;
import com.norlevo.jilu.model.GetListCollectParam;
import com.norlevo.jilu.model.GetListCommonCommentParam2;
import com.norlevo.jilu.model.GetPageBaseModel;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.LikeCommonCommentParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JiluOpenPointMsgDetailActivity extends MyBaseActivity {
    CommonTitleView mCtv;
    /**
     * The point being shown. Read from the launch extra, and 0 when the caller did not supply it.
     */
    long pointId;
    /**
     * Parent filter passed unchanged to the comment query in refreshComment. Read from the launch
     * extra, and 0 when it is missing.
     */
    long parentId;
    public double curLongitude;
    public double curLatitude;
    public String curProvince;
    public String curCity;
    public String curDistrict;
    public String curStreet;
    public String curAdCode;
    public String curAddress;

    ImageView iv_head_portrait;
    TextView tv_user_name;
    ImageView iv_point;
    TextView tv_point_name;
    TextView tv_point_remark;
    TextView tv_point_create_time;
    TextView tv_point_location;
    ImageView iv_like_num;
    TextView tv_like_label;
    TextView tv_like_num;
    ImageView iv_collect;
    TextView tv_collect_label;
    RecyclerView mRvImg;
    MultiItemTypeAdapter<Object> mAdapter;
    /**
     * Parallel image lists: mData holds prefixed entries for the grid adapter, and mUrlList holds
     * full URLs for the image viewer. Both are appended in the same loop, so index i refers to the
     * same image in each.
     */
    List<Object> mData = new ArrayList<>();
    List<String> mUrlList = new ArrayList<>();
    long curGroupId;
    String curGroupName;
    /**
     * These prefixes tag each grid entry with its source, and convert strips them by length before
     * loading. For example, "net:abc.jpg" is loaded as the server image prefix followed by
     * "abc.jpg".
     */
    final String IMG_PREFIX_LOCAL = "local:";
    final String IMG_PREFIX_NET = "net:";
    /**
     * Input view of whichever comment dialog is open, shared by the write, reply and
     * reply-to-reply paths. It is set right after a dialog is shown and cleared on confirm success
     * or cancel, so the code expects only one dialog at a time.
     */
    FilterEditText etInput;
    private RecyclerView mRvComment;
    TextView tv_open_type;

    /**
     * Launches this screen with both ids as long extras. A parentId of 0 is passed through as-is
     * to the comment query.
     */
    public static void start(Activity activity, long pointId, long parentId) {
        Intent newIntent = new Intent(activity, JiluOpenPointMsgDetailActivity.class);
        newIntent.putExtra("pointId", pointId);
        newIntent.putExtra("parentId", parentId);
        activity.startActivity(newIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_open_point_msg_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pointId = getIntent().getLongExtra("pointId", 0);
        parentId = getIntent().getLongExtra("parentId", 0);
        mCtv = findView(R.id.ctv);
        // The title bar's left image behaves like the system back key.
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "评论回复");
        iv_head_portrait = findView(R.id.iv_head_portrait);
        tv_user_name = findView(R.id.tv_user_name);
        tv_open_type = findView(R.id.tv_open_type);
        iv_point = findView(R.id.iv_point);
        tv_point_name = findView(R.id.tv_point_name);
        tv_point_remark = findView(R.id.tv_point_remark);
        tv_point_create_time = findView(R.id.tv_point_create_time);
        tv_point_location = findView(R.id.tv_point_location);
        iv_like_num = findView(R.id.iv_like_num);
        tv_like_label = findView(R.id.tv_like_label);
        tv_like_num = findView(R.id.tv_like_num);
        iv_collect = findView(R.id.iv_collect);
        tv_collect_label = findView(R.id.tv_collect_label);


        mRvComment = findView(R.id.rv_comment);
        // The comment list holds flat CommonComment items. Each item picks its layout through the
        // two delegates below; their conditions are exact opposites, so every item matches exactly
        // one delegate.
        mCommentAdapter = new MultiItemTypeAdapter<CommonComment>(mActivity, mCommentData);
        mCommentAdapter.addItemViewDelegate(new ItemViewDelegate<CommonComment>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_open_point_detail_comment;
            }

            @Override
            public boolean isForViewType(CommonComment item, int position) {
                // A null or 0 parentId marks a top-level comment, which uses the plain layout with
                // a single author name.
                return item.getParentId() == null || item.getParentId().equals(0L);
            }

            // Fills the author's avatar, name, content, creation time and like count, and wires
            // the like and reply buttons for this comment.
            @Override
            public void convert(ViewHolder holder, final CommonComment cc, int position) {
                // 赞同 头像 昵称 内容 时间 回复
                ImageView iv_head_portrait;
                TextView tv_nickname;
                TextView tv_content;
                TextView tv_create_time;
                TextView tv_like;
                ImageView iv_like;
                TextView tv_reply;
                iv_head_portrait = holder.getView(R.id.iv_head_portrait);
                tv_nickname = holder.getView(R.id.tv_nickname);
                tv_content = holder.getView(R.id.tv_content);
                tv_create_time = holder.getView(R.id.tv_create_time);
                tv_like = holder.getView(R.id.tv_like);
                iv_like = holder.getView(R.id.iv_like);
                tv_reply = holder.getView(R.id.tv_reply);

                JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, cc.getFromHeadportrait());
                tv_nickname.setText(cc.getFromNickname());
                tv_content.setText(cc.getContent());
                tv_create_time.setText(DateUtils.formatDateDistStrSimple(cc.getCreateTime()));
                // A null like count is shown as "0".
                tv_like.setText(cc.getLikeNum() == null ? "0" : "" + cc.getLikeNum());
                // Like state comes from a local record keyed by the comment id as a string, not
                // from the server. The highlight therefore reflects what this device has liked.
                if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                } else {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                }

                // Toggles the like on the server: likeStatus 0 withdraws it when the local record
                // holds the id, and 1 adds it otherwise. The local record and icon change only in
                // the success callback. The count shown is taken from the returned comment rather
                // than adjusted by one locally.
                holder.setOnClickListener(R.id.ll_like, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                            LikeCommonCommentParam likeParam = new LikeCommonCommentParam();
                            likeParam.id = cc.getId();
                            likeParam.likeStatus = 0;
                            JiluBiz.likeCommonComment(mActivity, false, likeParam, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.removeCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                                }
                            });
                        } else {
                            LikeCommonCommentParam likeParam = new LikeCommonCommentParam();
                            likeParam.id = cc.getId();
                            likeParam.likeStatus = 1;
                            JiluBiz.likeCommonComment(mActivity, false, likeParam, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.addCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                                }
                            });
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_reply, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Opens a single-line input dialog titled with the author's nickname, with
                        // 200 passed to DialogUtils as the limit. Confirming posts a reply
                        // addressed to this comment's author.
                        Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity, "回复： " + cc.getFromNickname(), "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String content) {
                                AddCommonCommentParam param = new AddCommonCommentParam();
                                // Comments are tied to the point through elementId; for example,
                                // pointId 42 gives "point42". refreshComment queries with the same
                                // string, so the two must stay in step.
                                param.elementId = "point" + pointId;
                                // Sender fields are read from the logged-in user at confirm time.
                                // The target fields below are copied from the author of the
                                // comment being answered.
                                param.fromId = JiluSpUtils.getLoginUser().getId();
                                param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                                param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                                param.fromSex = JiluSpUtils.getLoginUser().getSex();
                                param.fromAge = JiluSpUtils.getLoginUser().getAge();
                                param.content = content;
                                param.toId = cc.getFromId();
                                param.toNickname = cc.getFromNickname();
                                param.toHeadportrait = cc.getFromHeadportrait();
                                param.toAge = cc.getFromAge();
                                param.toBirthday = cc.getFromBirthday();
                                param.toSex = cc.getFromSex();
                                // Example of the parent choice: replying to top-level comment 7
                                // gives parentId 7, and replying to reply 9 whose parent is 7 also
                                // gives 7.
                                if (cc.getParentId() != null && !cc.getParentId().equals(0L)) {
                                    param.parentId = cc.getParentId(); // 回一个回复，保持数据树的深度为2
                                } else {
                                    param.parentId = cc.getId();
                                }
                                // The keyboard is closed and the dialog dismissed only inside this
                                // success callback. If the callback never runs, the dialog stays
                                // open with the typed text.
                                JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                        KeyBoardUtils.closeKeybord(etInput, mActivity);
                                        etInput = null;
                                        dialog.dismiss();
                                        // Refetches the whole list so the new reply shows in its
                                        // flattened place. A separate request then raises the
                                        // point's comment count, and its result is not used.
                                        refreshComment();

                                        AddPointCommentNumParam commentNumParam = new AddPointCommentNumParam();
                                        commentNumParam.pointId = pointId;
                                        JiluBiz.addPointCommentNum(mActivity, false, commentNumParam, new BizListener<CommonResp<String>>() {
                                            @Override
                                            public void onBusinessSuccess(CommonResp<String> body) {
                                            }
                                        });
                                    }
                                });


                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                KeyBoardUtils.closeKeybord(etInput, mActivity);
                                etInput = null;
                                dialog.dismiss();
                            }
                        });
                        // Made non-cancelable so the back key or an outside touch cannot close it.
                        // Closing therefore goes through the confirm and cancel callbacks, both of
                        // which clear etInput.
                        sdialog.setCancelable(false);
                        // The input view is looked up from the shown dialog, which assumes the
                        // DialogUtils layout contains et_input.
                        etInput = sdialog.findViewById(R.id.et_input);
                        // Opens the keyboard 300 ms later through the main-thread handler, giving
                        // the dialog time to appear before the input receives it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtils.openKeybord(etInput, mActivity);
                            }

                        }, 300L);
                    }
                });


            }
        });
        // Layout for replies. Besides the author, it shows the nickname of the person being
        // replied to; like and reply handling are the same as in the top-level delegate.
        mCommentAdapter.addItemViewDelegate(new ItemViewDelegate<CommonComment>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_open_point_detail_comment2;
            }

            @Override
            public boolean isForViewType(CommonComment item, int position) {

                // Non-null and non-zero parentId, the exact complement of the first delegate's
                // test.
                return item.getParentId() != null && !item.getParentId().equals(0L);
            }

            @Override
            public void convert(ViewHolder holder, final CommonComment cc, int position) {

                ImageView iv_head_portrait;
                TextView tv_nickname1;
                TextView tv_nickname2;
                TextView tv_content;
                TextView tv_create_time;
                TextView tv_like;
                ImageView iv_like;
                TextView tv_reply;
                iv_head_portrait = holder.getView(R.id.iv_head_portrait);
                tv_nickname1 = holder.getView(R.id.tv_nickname1);
                tv_nickname2 = holder.getView(R.id.tv_nickname2);
                tv_content = holder.getView(R.id.tv_content);
                tv_create_time = holder.getView(R.id.tv_create_time);
                tv_like = holder.getView(R.id.tv_like);
                iv_like = holder.getView(R.id.iv_like);
                tv_reply = holder.getView(R.id.tv_reply);

                JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, cc.getFromHeadportrait());
                tv_nickname1.setText(cc.getFromNickname());
                // toNickname is filled when a reply is posted, from the author of the comment that
                // was answered.
                tv_nickname2.setText(cc.getToNickname());
                tv_content.setText(cc.getContent());
                tv_create_time.setText(DateUtils.formatDateDistStrSimple(cc.getCreateTime()));
                tv_like.setText(cc.getLikeNum() == null ? "0" : "" + cc.getLikeNum());
                if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                } else {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                }

                // The same like toggle as for top-level comments, keyed by this reply's id.
                holder.setOnClickListener(R.id.ll_like, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                            LikeCommonCommentParam likeParam = new LikeCommonCommentParam();
                            likeParam.id = cc.getId();
                            likeParam.likeStatus = 0;
                            JiluBiz.likeCommonComment(mActivity, false, likeParam, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.removeCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                                }
                            });
                        } else {
                            LikeCommonCommentParam likeParam = new LikeCommonCommentParam();
                            likeParam.id = cc.getId();
                            likeParam.likeStatus = 1;
                            JiluBiz.likeCommonComment(mActivity, false, likeParam, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.addCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                                }
                            });
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_reply, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Replying to a reply addresses that reply's author. The parent chosen
                        // below keeps the new item under the same top-level comment.
                        Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity, "回复： " + cc.getFromNickname(), "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                            @Override
                            public void onConfirm(Dialog dialog, String content) {
                                AddCommonCommentParam param = new AddCommonCommentParam();
                                param.elementId = "point" + pointId;
                                param.fromId = JiluSpUtils.getLoginUser().getId();
                                param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                                param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                                param.fromSex = JiluSpUtils.getLoginUser().getSex();
                                param.fromAge = JiluSpUtils.getLoginUser().getAge();
                                param.content = content;
                                param.toId = cc.getFromId();
                                param.toNickname = cc.getFromNickname();
                                param.toHeadportrait = cc.getFromHeadportrait();
                                param.toAge = cc.getFromAge();
                                param.toBirthday = cc.getFromBirthday();
                                param.toSex = cc.getFromSex();
                                // The else branch cannot be taken here in practice, because this
                                // delegate only receives items with a nonzero parentId.
                                if (cc.getParentId() != null && !cc.getParentId().equals(0L)) {
                                    param.parentId = cc.getParentId(); // 回一个回复，保持数据树的深度为2
                                } else {
                                    param.parentId = cc.getId();
                                }
                                JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                        KeyBoardUtils.closeKeybord(etInput, mActivity);
                                        etInput = null;
                                        dialog.dismiss();
                                        refreshComment();

                                        AddPointCommentNumParam commentNumParam = new AddPointCommentNumParam();
                                        commentNumParam.pointId = pointId;
                                        JiluBiz.addPointCommentNum(mActivity, false, commentNumParam, new BizListener<CommonResp<String>>() {
                                            @Override
                                            public void onBusinessSuccess(CommonResp<String> body) {
                                            }
                                        });
                                    }
                                });

                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                KeyBoardUtils.closeKeybord(etInput, mActivity);
                                etInput = null;
                                dialog.dismiss();
                            }
                        });
                        sdialog.setCancelable(false);
                        etInput = sdialog.findViewById(R.id.et_input);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtils.openKeybord(etInput, mActivity);
                            }

                        }, 300L);
                    }
                });
            }
        });


        mRvComment.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvComment.setAdapter(mCommentAdapter);


        mRvImg = findView(R.id.rv_img);
        // Three-column image grid. updateImgList uses the same column count when computing its
        // height.
        mRvImg.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mAdapter = new MultiItemTypeAdapter<Object>(mActivity, mData);
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_point_img_detail;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Any item other than the literal "+" is an image. "+" selects the add-tile layout
                // below, which binds nothing.
                return !"+".equals(item);
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                ImageView mIvImg = holder.getView(R.id.iv_img);
                // Local entries load from a file path. Every other entry is treated as a server
                // path: "net:" is stripped and the rest is joined to the image prefix from
                // JiluSpUtils.
                if (("" + o).startsWith(IMG_PREFIX_LOCAL)) {
                    String imgPath = o.toString().substring(IMG_PREFIX_LOCAL.length());
                    GlideUtils.loadFileImg(mActivity, imgPath, R.drawable.item_bg_white, mIvImg);
                } else {
                    String imgPath = o.toString().substring(IMG_PREFIX_NET.length());
                    GlideUtils.loadNetImg(mActivity, JiluSpUtils.getImgPrefix() + imgPath
                            , R.drawable.item_bg_white, mIvImg);
                }

            }
        });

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

        // Nested scrolling is off for the grid and the comment list. The grid's height is set
        // explicitly in updateImgList so all rows show without the grid scrolling on its own.
        mRvImg.setNestedScrollingEnabled(false);

        mRvComment.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initEvent() {
        // Tapping an image opens the image detail screen at the tapped index. This relies on mData
        // and mUrlList having the same order and length, which holds because both are filled in
        // one loop with the same images.
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String item = mData.get(position).toString();
                if (item.startsWith(IMG_PREFIX_NET)) {
                    String imgPath = item.substring(IMG_PREFIX_NET.length());
                }

                JiluImagesDetailActivity.start(mActivity, mUrlList, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses on images unhandled.
                return false;
            }
        });

        // Both views share noDoubleClickListener, which dispatches by view id.
        findView(R.id.ll_write_comment).setOnClickListener(noDoubleClickListener);
        findView(R.id.ll_top).setOnClickListener(noDoubleClickListener);


        mCommentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                try {
                    // Only the author's own comments offer a delete menu, decided by comparing
                    // fromId with the logged-in user's id. A null fromId throws here and is
                    // caught, so no menu appears.
                    final CommonComment cc = mCommentData.get(position);
                    if (cc.getFromId().equals(JiluSpUtils.getLoginUser().getId())) {
                        String[] items = new String[]{"删除"};
                        DialogUtils.showItemsDialog(mActivity, items, new DialogUtils.DialogItemsListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index) {
                                dialog.dismiss();
                                if (index == 0) {
                                    DeleteCommonCommentParam param = new DeleteCommonCommentParam();
                                    param.id = cc.getId();
                                    // After a successful delete the list is refetched. The point's
                                    // comment count is not changed on this path.
                                    JiluBiz.deleteCommonComment(mActivity, false, param, new BizListener<CommonResp<String>>() {
                                        @Override
                                        public void onBusinessSuccess(CommonResp<String> body) {
                                            refreshComment();
                                        }
                                    });

                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Always reports the long press as handled, even when no menu was shown.
                return true;
            }
        });
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both requests are started here, and neither reads the other's result.
        getPointDetail();
        refreshCollectStatus();
    }

    /**
     * Asks the server whether this user has collected the point; an empty list means not
     * collected. Each successful answer also rebinds the collect button, so the button acts on the
     * most recent response.
     */
    private void refreshCollectStatus() {
        try {
            GetListCollectParam param = new GetListCollectParam();
            param.pointId = pointId;
            param.userId = JiluSpUtils.getLoginUser().getId();
            JiluBiz.getListCollect(mActivity, false, param, new BizListener<CommonResp<GetPageBaseModel<Collect>>>() {
                @Override
                public void onBusinessSuccess(final CommonResp<GetPageBaseModel<Collect>> body) {
                    if (RegUtils.isEmpty(body.data.list)) {
                        iv_collect.setImageResource(R.mipmap.jilu_icon_open_point_collect_normal);
                        tv_collect_label.setTextColor(getResources().getColor(R.color.jilu_theme_color_gray_light));
                        tv_collect_label.setText("收藏");
                    } else {
                        iv_collect.setImageResource(R.mipmap.jilu_icon_open_point_collect_pressed);
                        tv_collect_label.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                        tv_collect_label.setText("已收藏");
                    }

                    // The listener captures this response. A click adds a collect when the list
                    // was empty, and otherwise deletes the first entry's collect record. Either
                    // success re-runs this method, which updates the label and replaces this
                    // listener. Until the first query succeeds, ll_collect has no listener from
                    // this method.
                    findView(R.id.ll_collect).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            if (RegUtils.isEmpty(body.data.list)) {
                                AddCollectParam addCollectParam = new AddCollectParam();
                                addCollectParam.userId = JiluSpUtils.getLoginUser().getId();
                                addCollectParam.pointId = pointId;
                                JiluBiz.addCollect(mActivity, false, addCollectParam, new BizListener<CommonResp<Collect>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<Collect> body) {
                                        refreshCollectStatus();
                                    }
                                });
                            } else {
                                DeleteCollectParam deleteCollectParam = new DeleteCollectParam();
                                deleteCollectParam.collectId = body.data.list.get(0).getCollectId();
                                JiluBiz.deleteCollect(mActivity, false, deleteCollectParam, new BizListener<CommonResp<String>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<String> body) {
                                        refreshCollectStatus();
                                    }
                                });
                            }
                        }
                    });


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getPointDetail() {
        GetPointParam param = new GetPointParam();
        param.pointId = pointId;
        JiluBiz.getPoint(mActivity, true, param, new BizListener<CommonResp<Point>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                // A missing body or point shows a notice whose only button finishes the activity.
                // Returning here leaves item null, which makes the write-comment button do
                // nothing.
                if (body == null || body.data == null) {
                    DialogUtils.showDialogSingleButtonConfirm(mActivity, "数据不存在！", false, new DialogUtils.DialogSingleListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }
                // item is kept for the write-comment dialog and the point like toggle, which read
                // its id and owner.
                item = body.data;

                // Comments load only when openStatus equals 1; any other value, or null, hides the
                // like/comment bar and the comment area. For example, openStatus 0 hides both
                // views, and refreshComment is never called from here.
                if (body.data.getOpenStatus() != null && body.data.getOpenStatus().equals(1)) {
                    refreshComment();
                } else {
                    findView(R.id.ll_like_comment).setVisibility(View.GONE);
                    findView(R.id.ll_comment_score).setVisibility(View.GONE);
                }

                // 点赞
                if (JiluSpUtils.hasLike("" + item.getId())) {
                    iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed);
                    tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                } else {
                    iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_normal);
                    tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                }

                // Point like toggle, keyed locally by the point id as a string: likeStatus 1 likes
                // and 0 withdraws. After success, the local record and colors flip and the count
                // is taken from the returned point. A null count shows "1" after liking and "0"
                // after withdrawing.
                iv_like_num.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        if (!JiluSpUtils.hasLike("" + item.getId())) {
                            AddPointLikeNumParam param = new AddPointLikeNumParam();
                            param.pointId = item.getId();
                            param.likeStatus = 1;
                            JiluBiz.addPointLikeNum(mActivity, false, param, new BizListener<CommonResp<Point>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<Point> body) {
                                    JiluSpUtils.addLike("" + item.getId());
                                    iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed);
                                    tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    tv_like_num.setText(body.data.getLikeNum() == null ? "1" : "" + body.data.getLikeNum());
                                }
                            });
                        } else {
                            AddPointLikeNumParam param = new AddPointLikeNumParam();
                            param.pointId = item.getId();
                            param.likeStatus = 0;    //  取消点赞时传0
                            JiluBiz.addPointLikeNum(mActivity, false, param, new BizListener<CommonResp<Point>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<Point> body) {
                                    JiluSpUtils.removeLike("" + item.getId());
                                    iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_normal);
                                    tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    tv_like_num.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                                }
                            });
                        }
                    }
                });


                // createTime is shown as received from the server, without the relative formatting
                // used for comments.
                tv_point_name.setText(body.data.getName());
                tv_point_remark.setText(body.data.getRemark());
                tv_point_create_time.setText(body.data.getCreateTime());
                tv_point_location.setText(JiluBiz.getPointShowAddress(body.data));

                // 刷新用户信息
                try {
                    // getUser may be null. The resulting exception is caught so the rest of the
                    // point still fills in, leaving the name and avatar unset.
                    tv_user_name.setText(body.data.getUser().getNickname());
                    JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, body.data.getUser().getHeadPortrait());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 点赞的数量
                tv_like_num.setText(body.data.getLikeNum() == null ? "0" : "" + body.data.getLikeNum());
                // The cover URL is derived by JiluBiz from the point, with a default drawable
                // passed alongside it.
                JiluBiz.loadAnyNormalImage(mActivity, iv_point, JiluBiz.getPointCoverUrl(body.data), R.drawable.jilu_def_point_img);

                try {
                    // Shows the label of the first config entry whose key equals the point's
                    // openType. With no match or a null openType, the text keeps its layout value.
                    // A failure while reading the init config is caught.
                    List<JiluInitConfig.OpenType> openTypeList = JiluSpUtils.getInitConfig().openTypeList;
                    if (RegUtils.isNoEmpty(openTypeList)) {
                        for (JiluInitConfig.OpenType ot : openTypeList) {
                            if (body.data.getOpenType() != null && body.data.getOpenType().equals(ot.key)) {
                                tv_open_type.setText(ot.value);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                TextView tv_city = findView(R.id.tv_city);
                // The city name is shortened by JiluBiz before display.
                tv_city.setText(JiluBiz.formatSimpleCityName(body.data.getCity()));


                setGroupInfo();
                // imageList is a JSON array of server paths parsed with Gson. For example,
                // ["a.jpg","b.jpg"] gives mData entries "net:a.jpg" and "net:b.jpg", and mUrlList
                // entries of the image prefix followed by each path. An empty or null imageList
                // leaves the grid unsized and empty.
                if (RegUtils.isNoEmpty(body.data.getImageList())) {
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> imgList = new Gson().fromJson(
                            body.data.getImageList(), type);
                    pointImg.addAll(imgList);


                    for (String s : pointImg) {
                        mData.add(IMG_PREFIX_NET + s);
                        mUrlList.add(JiluSpUtils.getImgPrefix() + s);
                    }

                    // The grid height is set before the adapter refreshes, since the grid does not
                    // scroll on its own.
                    updateImgList();
                }
            }
        });


    }

    /**
     * Server image paths of the point, parsed from imageList in getPointDetail.
     */
    List<String> pointImg = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so the delayed keyboard openings run on the UI
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Fetches the comments for elementId "point" plus pointId, filtered by the launch parentId,
     * then rebuilds mCommentData. Each top-level comment is followed by its childList; for
     * example, A with replies a1 and a2, then B, gives [A, a1, a2, B]. a1 and a2 then get the
     * reply layout because they carry a nonzero parentId.
     */
    private void refreshComment() {
        GetListCommonCommentParam2 param = new GetListCommonCommentParam2();
        param.parentId = parentId;
        param.elementId = "point" + pointId;
        JiluBiz.getListCommonComment2(mActivity, false, param, new BizListener<CommonResp<List<CommonComment>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<CommonComment>> body) {
                // An empty or null result shows the no-comment hint and clears the list, so
                // deleting the last comment removes it from view.
                if (RegUtils.isEmpty(body.data)) {
                    findView(R.id.tv_not_comment).setVisibility(View.VISIBLE);
                    mCommentData.clear();
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    findView(R.id.tv_not_comment).setVisibility(View.GONE);
                    mCommentData.clear();
                    if (RegUtils.isNoEmpty(body.data)) {
                        List<CommonComment> easyList = new ArrayList<>();
                        for (CommonComment pc : body.data) {
                            easyList.add(pc);
                            if (RegUtils.isNoEmpty(pc.getChildList())) {
                                for (CommonComment childCc : pc.getChildList()) {
                                    easyList.add(childCc);
                                }
                            }
                        }
                        mCommentData.addAll(easyList);
                    }
                    mCommentAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void setGroupInfo() {
    }


    /**
     * Handles the write-comment button and the top area. Writing posts a top-level comment: no
     * parentId is set, and the target fields come from the point's owner.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ll_write_comment: {
                    // Ignored until the point has loaded, as the comment is addressed to its owner.
                    if (item == null) {
                        break;
                    }
                    // Opens the same input dialog as for replies, titled for a new comment, with
                    // 200 passed as the limit.
                    Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity, "写评论", "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                        @Override
                        public void onConfirm(Dialog dialog, String content) {
                            AddCommonCommentParam param = new AddCommonCommentParam();
                            param.elementId = "point" + pointId;
                            param.fromId = JiluSpUtils.getLoginUser().getId();
                            param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                            param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                            param.fromSex = JiluSpUtils.getLoginUser().getSex();
                            param.fromAge = JiluSpUtils.getLoginUser().getAge();
                            param.content = content;
                            // If the point has no owner object, the comment is sent with the
                            // target fields left unset.
                            if (item.getUser() != null) {
                                param.toId = item.getUser().getId();
                                param.toNickname = item.getUser().getNickname();
                                param.toHeadportrait = item.getUser().getHeadPortrait();
                                param.toSex = item.getUser().getSex();
                                param.toAge = item.getUser().getAge();
                                param.toBirthday = item.getUser().getBirthday();
                            }
                            // Success closes the keyboard and dialog, refetches the comments and
                            // raises the point's comment count, the same sequence as in the reply
                            // dialogs.
                            JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    KeyBoardUtils.closeKeybord(etInput, mActivity);
                                    etInput = null;
                                    dialog.dismiss();
                                    refreshComment();

                                    AddPointCommentNumParam commentNumParam = new AddPointCommentNumParam();
                                    commentNumParam.pointId = pointId;
                                    JiluBiz.addPointCommentNum(mActivity, false, commentNumParam, new BizListener<CommonResp<String>>() {
                                        @Override
                                        public void onBusinessSuccess(CommonResp<String> body) {

                                        }
                                    });
                                }
                            });

                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            KeyBoardUtils.closeKeybord(etInput, mActivity);
                            etInput = null;
                            dialog.dismiss();
                        }
                    });
                    sdialog.setCancelable(false);
                    etInput = sdialog.findViewById(R.id.et_input);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyBoardUtils.openKeybord(etInput, mActivity);
                        }

                    }, 300L);
                    break;
                }
                // The top area opens the point's own detail screen for the same pointId.
                case R.id.ll_top: {
                    JiluOpenPointDetailActivity.start(mActivity, pointId);
                    break;
                }
            }
        }
    };
    /**
     * Backing list of the comment adapter. refreshComment clears and refills it in place, so the
     * adapter keeps the same list instance.
     */
    private List<CommonComment> mCommentData = new ArrayList<>();
    private MultiItemTypeAdapter<CommonComment> mCommentAdapter;
    /**
     * The loaded point, null until getPointDetail succeeds. The write-comment handler checks it
     * before opening its dialog.
     */
    private Point item;

    /**
     * Sizes the grid so every row shows. The row count is the ceiling of size/3: 4 images give
     * 4/3+1 = 2 rows, 3 give 1, and 0 give 0, so an empty grid gets zero height.
     */
    private void updateImgList() {
        int imgRow = mData.size() % 3 == 0 ? mData.size() / 3 : mData.size() / 3 + 1;
        // Each row is counted as 105 dp converted to pixels, so 2 rows take 210 dp; the item
        // layout is assumed to match that height.
        int imgRvHeight = DensityUtils.dp2px(mActivity, 105) * imgRow;
        // The cast assumes the grid's parent supplies margin layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvImg.getLayoutParams();
        lp.height = imgRvHeight;
        mRvImg.setLayoutParams(lp);
        mAdapter.notifyDataSetChanged();
    }
}
