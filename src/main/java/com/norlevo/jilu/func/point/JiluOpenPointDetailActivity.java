/*
 * Shows one shared point, whose id comes from the "pointId" intent extra, and lets the user like
 * it, collect it, preview its images, navigate to it and read or write threaded comments. initView
 * builds the title bar and two adapters: an image grid over mData and a flat comment list over
 * mCommentData. initEvent wires preview, long-press delete and the write-comment button. initData
 * starts two independent requests, getPointDetail and refreshCollectStatus. getPointDetail fills
 * the header and sets item, and it loads comments only when the point's open status is 1. Every
 * comment add, reply or delete ends by calling refreshComment, which flattens each parent and its
 * children into mCommentData.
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
import com.belrovio.ui.dialog.NavigationHelper;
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
import com.norlevo.jilu.model.GetListCommonCommentParam;
import com.norlevo.jilu.model.GetPageBaseModel;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.LikeCommonCommentParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Point and comment like states are read from and written to JiluSpUtils by id string, and the
 * server is told of each change. The views change only after the server reports success.
 */
public class JiluOpenPointDetailActivity extends MyBaseActivity {

    /**
     * Read in initView with a default of 0 when the extra is missing. It keys every request and
     * builds the comment element key, so pointId 42 gives "point42".
     */
    long pointId;

    ImageView iv_head_portrait;

    CommonTitleView mCtv;

    RecyclerView mRvImg;

    /**
     * Grid entries are strings tagged with IMG_PREFIX_NET or IMG_PREFIX_LOCAL, and a literal "+"
     * selects the add-tile delegate. mUrlList holds full image URLs in the same order, so a grid
     * position also indexes the viewer list.
     */
    List<Object> mData = new ArrayList<>();
    List<String> mUrlList = new ArrayList<>();

    /**
     * The loaded point. It stays null until getPointDetail succeeds.
     */
    private Point item;

    /**
     * Input field of the comment dialog most recently shown. Each dialog sets it right after
     * opening and clears it on confirm success or on cancel. The delayed keyboard runnable and
     * closeKeybord both read it.
     */
    FilterEditText etInput;
    ImageView iv_like_num;
    TextView tv_like_num;
    TextView tv_like_label;

    ImageView iv_collect;
    TextView tv_collect_label;

    /**
     * Image grid adapter over mData. updateImgList refreshes it after sizing the grid.
     */
    MultiItemTypeAdapter<Object> mAdapter;


    /**
     * The extra key here must match the one initView reads; a missing extra makes pointId 0.
     */
    public static void start(Activity activity, long pointId) {
        Intent intent = new Intent(activity, JiluOpenPointDetailActivity.class);
        intent.putExtra("pointId", pointId);
        activity.startActivity(intent);
    }

    public double curLongitude;
    public double curLatitude;
    public String curAddress;
    public String curProvince;
    public String curCity;
    public String curDistrict;
    public String curStreet;
    public String curAdCode;//区域代码
    String curGroupName;
    long curGroupId;


    TextView tv_user_name;

    TextView tv_open_type;

    ImageView iv_point;

    TextView tv_point_name;
    TextView tv_point_remark;
    TextView tv_point_create_time;

    TextView tv_point_location;

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_open_point_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getLongExtra returns 0 when the extra is absent, so later requests would then ask for
        // point 0.
        pointId = getIntent().getLongExtra("pointId", 0);

        mCtv = findView(R.id.ctv);
        // Left click goes back, and right click opens the navigation chooser for the loaded point.
        mCtv.showLeftImgRightTxtAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation uses the point's coordinates and the logged-in user's traffic and
                // navigation settings; ignored until the point detail has loaded.
                if (item == null) {
                    return;
                }
                NavigationHelper.showNavigationChooseDialog(mActivity, item.getLongitude(), item.getLatitude(), JiluSpUtils.getLoginUser().getUserConfig().getTrafficType(), JiluSpUtils.getLoginUser().getUserConfig().getNaviType());
            }
        }, "位置详情");
        // Sets the right-hand label after showLeftImgRightTxtAndTitle has configured the bar, so
        // this text is the one shown.
        mCtv.getTv_right().setText("导航");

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
        // mCommentData is a field initializer declared near the end of the class, but field
        // initializers run at construction, so the list already exists when this adapter wraps it.
        mCommentAdapter = new MultiItemTypeAdapter<>(mActivity, mCommentData);

        // Delegate for top-level comments, which have no parent, using the layout with a single
        // nickname.
        mCommentAdapter.addItemViewDelegate(new ItemViewDelegate<CommonComment>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_open_point_detail_comment;
            }

            @Override
            public boolean isForViewType(CommonComment item, int position) {
                // This predicate and the reply delegate's predicate are exact complements, so each
                // comment matches one layout: parentId null or 0 lands here and parentId 17 lands
                // in the reply layout.
                return ((item.getParentId() == null) || (item.getParentId().equals(0L)));
            }

            @Override
            public void convert(ViewHolder holder, final CommonComment cc, int position) {
                ImageView iv_head_portrait = holder.getView(R.id.iv_head_portrait);
                TextView tv_nickname = holder.getView(R.id.tv_nickname);
                TextView tv_content = holder.getView(R.id.tv_content);
                TextView tv_create_time = holder.getView(R.id.tv_create_time);
                final TextView tv_like = holder.getView(R.id.tv_like);
                final ImageView iv_like = holder.getView(R.id.iv_like);


                // Loads the commenter's avatar through JiluBiz.
                JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, cc.getFromHeadportrait());

                tv_nickname.setText(cc.getFromNickname());
                tv_content.setText(cc.getContent());

                //3、时间
                tv_create_time.setText(DateUtils.formatDateDistStrSimple(cc.getCreateTime()));

                // A null like count shows as "0". Otherwise the Long is turned into text by string
                // concatenation.
                tv_like.setText(cc.getLikeNum() == null ? "0" : ("" + cc.getLikeNum()));

                // The liked look comes from JiluSpUtils keyed by the comment id as a string, not
                // from any field of the comment.
                if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                } else {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                }

                // The tap picks its direction from the stored flag at click time: likeStatus 0
                // un-likes and 1 likes. Only after server success does it flip the stored flag,
                // the colour and the icon. The number shown is the server's returned count rather
                // than a local plus or minus one.
                holder.setOnClickListener(R.id.ll_like, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {

                        if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                            LikeCommonCommentParam param = new LikeCommonCommentParam();
                            param.id = cc.getId();
                            param.likeStatus = 0;
                            JiluBiz.likeCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.removeCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));
                                }
                            });
                        } else {
                            LikeCommonCommentParam param = new LikeCommonCommentParam();
                            param.id = cc.getId();
                            param.likeStatus = 1;
                            JiluBiz.likeCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.addCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));
                                }
                            });
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_reply, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Opens a reply dialog titled with the author's nickname. Both listener
                        // callbacks dismiss it themselves.
                        Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity,
                                "回复： " + cc.getFromNickname(),
                                "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                                    @Override
                                    public void onConfirm(final Dialog dialog, String content) {

                                        // The author of the new comment is the logged-in user,
                                        // read from JiluSpUtils. The addressee is the author of
                                        // the tapped comment.
                                        AddCommonCommentParam param = new AddCommonCommentParam();
                                        //所属元素
                                        param.elementId = "point" + pointId;
                                        //from 用户
                                        param.fromId = JiluSpUtils.getLoginUser().getId();
                                        param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                                        param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                                        param.fromSex = JiluSpUtils.getLoginUser().getSex();
                                        param.fromAge = JiluSpUtils.getLoginUser().getAge();
                                        //评论内容
                                        param.content = content;
                                        //归属用户
                                        param.toId = cc.getFromId();
                                        param.toNickname = cc.getFromNickname();
                                        param.toHeadportrait = cc.getFromHeadportrait();
                                        param.toAge = cc.getFromAge();
                                        param.toBirthday = cc.getFromBirthday();
                                        param.toSex = cc.getFromSex();
                                        //出现父级评论
                                        if ((cc.getParentId() == null) || (cc.getParentId().equals(0L))) {
                                            param.parentId = cc.getId();
                                        } else {
                                            param.parentId = cc.getParentId();
                                        }


                                        JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                            @Override
                                            public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                                // Only this success path closes the keyboard, clears
                                                // etInput and dismisses the dialog. The comment list
                                                // is then reloaded, and the point's comment counter
                                                // is bumped by a separate request whose reply is
                                                // ignored.
                                                KeyBoardUtils.closeKeybord(etInput, mActivity);
                                                etInput = null;
                                                dialog.dismiss();

                                                refreshComment();

                                                //添加评论次数
                                                AddPointCommentNumParam param = new AddPointCommentNumParam();
                                                param.pointId = pointId;
                                                JiluBiz.addPointCommentNum(mActivity, false, param, new BizListener<CommonResp<String>>() {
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
                        // With cancel disabled, back or an outside tap cannot close the dialog.
                        // Closing must therefore go through onCancel, which also hides the
                        // keyboard and clears etInput.
                        sdialog.setCancelable(false);

                        // Looked up after the dialog is shown, so the dialog's content view holds
                        // the input.
                        etInput = sdialog
                                .findViewById(R.id.et_input);

                        // Waits 300 ms before asking for the soft keyboard, giving the new dialog
                        // time to come up first. etInput is read when the runnable runs, not when
                        // it is posted.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtils.openKeybord(etInput, mActivity);
                            }
                        }, 300);

                    }
                });
            }
        });

        // Delegate for replies, whose layout shows the replier's nickname and the nickname of the
        // person replied to.
        mCommentAdapter.addItemViewDelegate(new ItemViewDelegate<CommonComment>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_open_point_detail_comment2;
            }

            @Override
            public boolean isForViewType(CommonComment item, int position) {
                // True exactly when the reply is attached to a parent, meaning parentId is set and
                // non-zero.
                return ((item.getParentId() != null) && (!item.getParentId().equals(0L)));
            }

            @Override
            public void convert(ViewHolder holder, final CommonComment cc, int position) {
                ImageView iv_head_portrait = holder.getView(R.id.iv_head_portrait);
                TextView tv_nickname1 = holder.getView(R.id.tv_nickname1);
                TextView tv_nickname2 = holder.getView(R.id.tv_nickname2);
                TextView tv_content = holder.getView(R.id.tv_content);
                TextView tv_create_time = holder.getView(R.id.tv_create_time);
                final TextView tv_like = holder.getView(R.id.tv_like);
                final ImageView iv_like = holder.getView(R.id.iv_like);

                JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, cc.getFromHeadportrait());
                tv_nickname1.setText(cc.getFromNickname());
                // Second name is the addressee stored on the reply, filled from the toNickname
                // sent when it was created.
                tv_nickname2.setText(cc.getToNickname());
                tv_content.setText(cc.getContent());

                //3、时间
                tv_create_time.setText(DateUtils.formatDateDistStrSimple(cc.getCreateTime()));

                tv_like.setText(cc.getLikeNum() == null ? "0" : ("" + cc.getLikeNum()));


                // Same liked-state lookup and toggle as the top-level delegate, keyed by this
                // reply's id.
                if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                } else {
                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                }

                holder.setOnClickListener(R.id.ll_like, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {

                        if (JiluSpUtils.hasCommentLike("" + cc.getId())) {
                            LikeCommonCommentParam param = new LikeCommonCommentParam();
                            param.id = cc.getId();
                            param.likeStatus = 0;
                            JiluBiz.likeCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.removeCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_normal);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));
                                }
                            });
                        } else {
                            LikeCommonCommentParam param = new LikeCommonCommentParam();
                            param.id = cc.getId();
                            param.likeStatus = 1;
                            JiluBiz.likeCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                @Override
                                public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                    JiluSpUtils.addCommentLike("" + cc.getId());
                                    tv_like.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                                    iv_like.setImageResource(R.mipmap.jilu_icon_comment_like_pressed);
                                    tv_like.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));
                                }
                            });
                        }
                    }
                });

                holder.setOnClickListener(R.id.tv_reply, new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // Replying to a reply addresses its author through toId and its other
                        // fields. The parent stays the same top-level comment, so the new comment
                        // sits in the same thread.
                        Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity,
                                "回复： " + cc.getFromNickname(),
                                "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                                    @Override
                                    public void onConfirm(final Dialog dialog, String content) {

                                        AddCommonCommentParam param = new AddCommonCommentParam();
                                        //所属元素
                                        param.elementId = "point" + pointId;
                                        //from 用户
                                        param.fromId = JiluSpUtils.getLoginUser().getId();
                                        param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                                        param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                                        param.fromSex = JiluSpUtils.getLoginUser().getSex();
                                        param.fromAge = JiluSpUtils.getLoginUser().getAge();
                                        //评论内容
                                        param.content = content;
                                        //归属用户
                                        param.toId = cc.getFromId();
                                        param.toNickname = cc.getFromNickname();
                                        param.toHeadportrait = cc.getFromHeadportrait();
                                        param.toAge = cc.getFromAge();
                                        param.toBirthday = cc.getFromBirthday();
                                        param.toSex = cc.getFromSex();
                                        //出现父级评论
                                        if ((cc.getParentId() == null) || (cc.getParentId().equals(0L))) {
                                            param.parentId = cc.getId();
                                        } else {
                                            param.parentId = cc.getParentId();
                                        }


                                        JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                            @Override
                                            public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                                KeyBoardUtils.closeKeybord(etInput, mActivity);
                                                etInput = null;
                                                dialog.dismiss();

                                                refreshComment();
                                                //添加评论次数
                                                AddPointCommentNumParam param = new AddPointCommentNumParam();
                                                param.pointId = pointId;
                                                JiluBiz.addPointCommentNum(mActivity, false, param, new BizListener<CommonResp<String>>() {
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

                        etInput = sdialog
                                .findViewById(R.id.et_input);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardUtils.openKeybord(etInput, mActivity);
                            }
                        }, 300);

                    }
                });
            }
        });

        // Vertical list in which replies follow their parent, since refreshComment orders them
        // that way.
        mRvComment.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvComment.setAdapter(mCommentAdapter);

        mRvImg = findView(R.id.rv_img);
        // Three-column grid. updateImgList sets its height from this column count.
        mRvImg.setLayoutManager(new GridLayoutManager(mActivity, 3));

        mAdapter = new MultiItemTypeAdapter<>(mActivity, mData);
        mAdapter.addItemViewDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.jilu_item_point_img_detail;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                // Every entry other than the literal "+" is drawn as an image.
                return (!"+".equals(item));
            }

            @Override
            public void convert(ViewHolder holder, Object o, int position) {
                ImageView mIvImg = holder.getView(R.id.iv_img);
                // An entry starting with "local:" loads from the file path after the prefix. Any
                // other entry has IMG_PREFIX_NET's length stripped and gets the image host prefix
                // added, so "net:p/1.jpg" becomes getImgPrefix() + "p/1.jpg".
                if (("" + o).startsWith(IMG_PREFIX_LOCAL)) {
                    String imgPath = o.toString().substring(IMG_PREFIX_LOCAL.length());
                    GlideUtils.loadFileImg(mActivity, imgPath, R.drawable.item_bg_white, mIvImg);
                } else {
                    String imgPath = o.toString().substring(IMG_PREFIX_NET.length());
                    GlideUtils.loadNetImg(mActivity, JiluSpUtils.getImgPrefix() + imgPath, R.drawable.item_bg_white, mIvImg);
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
                return ("+".equals(item));
            }

            // The add tile has a static layout, so there is nothing to bind.
            @Override
            public void convert(ViewHolder holder, Object o, int position) {
            }
        });
        mRvImg.setAdapter(mAdapter);
        // Both lists have nested scrolling off, and the grid's height is set explicitly in
        // updateImgList so that every row shows.
        mRvImg.setNestedScrollingEnabled(false);
        mRvComment.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initEvent() {

        //点击预览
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
                return false;
            }
        });

        // The write-comment row shares one listener that switches on the view id.
        findView(R.id.ll_write_comment).setOnClickListener(noDoubleClickListener);

        mCommentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                final CommonComment cc;
                try {
                    cc = mCommentData.get(position);
                    if (cc.getFromId().equals(JiluSpUtils.getLoginUser().getId())) {
                        String[] items = {"删除"};
                        DialogUtils.showItemsDialog(mActivity, items, new DialogUtils.DialogItemsListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The menu has one entry, so index 0 is the delete choice.
                                if (which == 0) {
                                    DeleteCommonCommentParam param = new DeleteCommonCommentParam();
                                    param.id = cc.getId();
                                    JiluBiz.deleteCommonComment(mActivity, false, param, new BizListener<CommonResp<String>>() {
                                        @Override
                                        public void onBusinessSuccess(CommonResp<String> body) {
                                            // Reloads the whole comment list from the server
                                            // instead of removing the row locally.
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
                return true;
            }
        });
    }

    /**
     * Tags that tell the image delegate whether an entry is a local file or a server path. Their
     * lengths are what the delegate strips.
     */
    final String IMG_PREFIX_LOCAL = "local:";
    final String IMG_PREFIX_NET = "net:";
    /**
     * Raw server image paths taken from the point's imageList before they are tagged for the grid.
     */
    List<String> pointImg = new ArrayList<String>();

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The two requests run independently, so the collect state does not wait for the point
        // detail.
        getPointDetail();

        refreshCollectStatus();
    }

    /**
     * Asks the server for collect records of this point and the logged-in user, and an empty list
     * means not collected. Each response re-installs the ll_collect listener, which captures that
     * response. A tap therefore adds or deletes based on the latest fetched state and then calls
     * this method again to refresh the icon and the listener. Until the first response arrives,
     * this code sets no listener on ll_collect.
     */
    private void refreshCollectStatus() {
        try {
            GetListCollectParam param = new GetListCollectParam();
            param.pointId = pointId;
            param.userId = JiluSpUtils.getLoginUser().getId();
            JiluBiz.getListCollect(mActivity, false, param, new BizListener<CommonResp<GetPageBaseModel<Collect>>>() {
                @Override
                public void onBusinessSuccess(final CommonResp<GetPageBaseModel<Collect>> body) {
                    // RegUtils.isEmpty decides the state, and the same check is repeated inside
                    // the click handler against the same captured response.
                    if (RegUtils.isEmpty(body.data.list)) {
                        iv_collect.setImageResource(R.mipmap.jilu_icon_open_point_collect_normal);
                        tv_collect_label.setTextColor(getResources().getColor(R.color.jilu_theme_color_gray_light));
                        tv_collect_label.setText("收藏");
                    } else {
                        iv_collect.setImageResource(R.mipmap.jilu_icon_open_point_collect_pressed);
                        tv_collect_label.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                        tv_collect_label.setText("已收藏");
                    }

                    findView(R.id.ll_collect).setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        protected void onNoDoubleClick(View v) {
                            if (RegUtils.isEmpty(body.data.list)) {
                                AddCollectParam param = new AddCollectParam();
                                param.userId = JiluSpUtils.getLoginUser().getId();
                                param.pointId = pointId;
                                JiluBiz.addCollect(mActivity, false, param, new BizListener<CommonResp<Collect>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<Collect> body) {
                                        refreshCollectStatus();
                                    }
                                });
                            } else {
                                DeleteCollectParam param = new DeleteCollectParam();
                                // Deletion uses the collectId of the first record returned.
                                param.collectId = body.data.list.get(0).getCollectId();
                                JiluBiz.deleteCollect(mActivity, false, param, new BizListener<CommonResp<String>>() {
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
        // A null body or null data shows a dialog whose button closes the activity.
        JiluBiz.getPoint(mActivity, true, param, new BizListener<CommonResp<Point>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                if ((body != null) && (body.data != null)) {
                    // item is set only here and is read by the navigation button and the
                    // write-comment dialog; both ignore taps until it is set.
                    item = body.data;

                    // Like and comment sections appear and comments load only when openStatus
                    // equals 1. A null or any other value hides both sections, and refreshComment
                    // is not called from here.
                    if ((body.data.getOpenStatus() != null) && (body.data.getOpenStatus().equals(1))) {
                        findView(R.id.ll_like_comment).setVisibility(View.VISIBLE);
                        findView(R.id.ll_comment_score).setVisibility(View.VISIBLE);

                        refreshComment();
                    } else {
                        findView(R.id.ll_like_comment).setVisibility(View.GONE);
                        findView(R.id.ll_comment_score).setVisibility(View.GONE);
                    }

                    // The initial liked look of the point comes from JiluSpUtils by point id, not
                    // from the server data.
                    if (JiluSpUtils.hasLike("" + item.getId())) {
                        iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_pressed);
                        tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                        tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_pressed));
                    } else {
                        iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_normal);
                        tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                        tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                    }

                    //添加点赞
                    iv_like_num.setOnClickListener(new NoDoubleClickListener() {
                        @Override
                        public void onNoDoubleClick(View v) {
                            // Direction is chosen from the stored flag at tap time. After a
                            // successful like, a null returned count shows "1", which counts this
                            // like. After a successful un-like, a null count falls back to "0".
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

                                        tv_like_num.setText(body.data.getLikeNum() == null ? "1" : ("" + body.data.getLikeNum()));
                                    }
                                });
                            } else {
                                AddPointLikeNumParam param = new AddPointLikeNumParam();
                                param.pointId = item.getId();
                                param.likeStatus = 0;
                                JiluBiz.addPointLikeNum(mActivity, false, param, new BizListener<CommonResp<Point>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<Point> body) {
                                        JiluSpUtils.removeLike("" + item.getId());
                                        iv_like_num.setImageResource(R.mipmap.jilu_icon_open_point_like_normal);
                                        tv_like_num.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));
                                        tv_like_label.setTextColor(getResources().getColor(R.color.jilu_color_like_normal));

                                        tv_like_num.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));
                                    }
                                });
                            }
                        }
                    });

                    tv_point_name.setText(body.data.getName());
                    tv_point_remark.setText(body.data.getRemark());
                    // createTime is shown as delivered, unlike comment times, which are formatted
                    // by DateUtils.
                    tv_point_create_time.setText(body.data.getCreateTime());


                    // JiluBiz builds the displayed address from the point.
                    tv_point_location.setText(JiluBiz.getPointShowAddress(body.data));


                    // The try keeps a point without a user from stopping the rest of the header
                    // setup.
                    try {
                        tv_user_name.setText(body.data.getUser().getNickname());
                        JiluBiz.loadAnyUserHeadportrait(mActivity, iv_head_portrait, body.data.getUser().getHeadPortrait());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Initial like count, with null shown as "0". The like handler later
                    // overwrites it with server counts.
                    tv_like_num.setText(body.data.getLikeNum() == null ? "0" : ("" + body.data.getLikeNum()));

                    JiluBiz.loadAnyNormalImage(mActivity, iv_point, JiluBiz.getPointCoverUrl(body.data), R.drawable.jilu_def_point_img);

                    try {
                        // Maps the point's openType to a label by matching config keys. The first
                        // match wins and stops the loop. No match, or a null openType, leaves the
                        // label text as it was. The try covers a missing init config.
                        List<JiluInitConfig.OpenType> openTypeList = JiluSpUtils.getInitConfig().openTypeList;
                        if (RegUtils.isNoEmpty(openTypeList)) {
                            for (JiluInitConfig.OpenType ot : openTypeList) {
                                if ((body.data.getOpenType() != null) && (body.data.getOpenType().equals(ot.key))) {
                                    tv_open_type.setText(ot.value);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tv_city = findView(R.id.tv_city);
                    tv_city.setText(JiluBiz.formatSimpleCityName(body.data.getCity()));

                    setGroupInfo();

                    // imageList holds a JSON array string that Gson parses into paths. Each path
                    // goes to mData with the "net:" tag and to mUrlList with the host prefix, so
                    // "p/1.jpg" yields "net:p/1.jpg" and getImgPrefix() + "p/1.jpg". updateImgList
                    // then sizes and refreshes the grid.
                    if (RegUtils.isNoEmpty(body.data.getImageList())) {
                        Type type = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        ArrayList<String> imgList = new Gson().fromJson(body.data.getImageList(), type);
                        pointImg.addAll(imgList);

                        for (String s : pointImg) {
                            mData.add(IMG_PREFIX_NET + s);
                            mUrlList.add(JiluSpUtils.getImgPrefix() + s);
                        }

                        updateImgList();
                    }

                } else {
                    DialogUtils.showDialogSingleButtonConfirm(mActivity, "数据不存在！", false, new DialogUtils.DialogSingleListener() {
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
    }

    /**
     * Loads comments for the element key "point" + pointId. An empty result shows the placeholder
     * and clears the list. Otherwise each top-level comment is added followed by its childList in
     * order, so [A with a1 and a2, B] becomes [A, a1, a2, B]. The two delegates then pick a layout
     * for each item from its parentId.
     */
    private void refreshComment() {
        GetListCommonCommentParam param = new GetListCommonCommentParam();
        param.elementId = "point" + pointId;
        JiluBiz.getListCommonComment(mActivity, false, param, new BizListener<CommonResp<List<CommonComment>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<CommonComment>> body) {

                if (RegUtils.isEmpty(body.data)) {
                    findView(R.id.tv_not_comment).setVisibility(View.VISIBLE);
                    // The old list is cleared in both branches, so a refresh never mixes old and
                    // new comments.
                    mCommentData.clear();
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    findView(R.id.tv_not_comment).setVisibility(View.GONE);
                    mCommentData.clear();

                    if (RegUtils.isNoEmpty(body.data)) {
                        List<CommonComment> easyList = new ArrayList<CommonComment>();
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


    /**
     * Acts only for the write-comment row, and only after item is loaded. The new comment is
     * addressed to the point's owner when the point carries a user. This path leaves parentId
     * unset.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int i = v.getId();
            if (R.id.ll_write_comment == i && item != null) {
                Dialog sdialog = DialogUtils.showSingleInputDialog(mActivity,
                        "写评论",
                        "请输入评论内容", 200, new DialogUtils.SingleInputDialogListener() {
                            @Override
                            public void onConfirm(final Dialog dialog, String content) {

                                AddCommonCommentParam param = new AddCommonCommentParam();
                                //所属元素
                                param.elementId = "point" + pointId;
                                //from 用户
                                param.fromId = JiluSpUtils.getLoginUser().getId();
                                param.fromNickname = JiluSpUtils.getLoginUser().getNickname();
                                param.fromHeadportrait = JiluSpUtils.getLoginUser().getHeadPortrait();
                                param.fromSex = JiluSpUtils.getLoginUser().getSex();
                                param.fromAge = JiluSpUtils.getLoginUser().getAge();
                                //评论内容
                                param.content = content;
                                //归属用户
                                if (item.getUser() != null) {
                                    param.toId = item.getUser().getId();
                                    param.toNickname = item.getUser().getNickname();
                                    param.toHeadportrait = item.getUser().getHeadPortrait();
                                    param.toSex = item.getUser().getSex();
                                    param.toAge = item.getUser().getAge();
                                    param.toBirthday = item.getUser().getBirthday();
                                }
                                JiluBiz.addCommonComment(mActivity, false, param, new BizListener<CommonResp<CommonComment>>() {
                                    @Override
                                    public void onBusinessSuccess(CommonResp<CommonComment> body) {
                                        KeyBoardUtils.closeKeybord(etInput, mActivity);
                                        etInput = null;
                                        dialog.dismiss();

                                        // Same success sequence as a reply: close the keyboard,
                                        // dismiss, reload comments, then bump the point's comment
                                        // count while ignoring that reply.
                                        refreshComment();
                                        //添加评论次数
                                        AddPointCommentNumParam param = new AddPointCommentNumParam();
                                        param.pointId = pointId;
                                        JiluBiz.addPointCommentNum(mActivity, false, param, new BizListener<CommonResp<String>>() {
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

                etInput = sdialog
                        .findViewById(R.id.et_input);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyBoardUtils.openKeybord(etInput, mActivity);
                    }
                }, 300);
            }
        }
    };

    /**
     * Rows are mData.size() divided by 3, rounded up, and each row is 105 dp tall. For example, 7
     * entries give 3 rows and a height of 3 × dp2px(105), while 0 entries give a height of 0. The
     * grid is therefore tall enough to show every row without scrolling.
     */
    private void updateImgList() {
        int row = (mData.size() % 3 == 0) ? (mData.size() / 3) : (mData.size() / 3 + 1);
        int height = row * DensityUtils.dp2px(mActivity, 105);
        // The height is written back through setLayoutParams so the new value takes effect.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRvImg.getLayoutParams();
        lp.height = height;
        mRvImg.setLayoutParams(lp);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Comment adapter and list, created in initView. Every comment change goes through
     * refreshComment and notifyDataSetChanged.
     */
    private MultiItemTypeAdapter<CommonComment> mCommentAdapter;
    private RecyclerView mRvComment;

    /**
     * Created with the activity, so it posts to the thread that built the activity. It delays the
     * keyboard opening for comment dialogs.
     */
    private Handler mHandler = new Handler();

    /**
     * Flat list of comments in display order: each top-level comment is followed by its replies.
     */
    private List<CommonComment> mCommentData = new ArrayList<CommonComment>();


}
