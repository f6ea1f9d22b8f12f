/*
 * Builds the welfare screen: a vertical list of goods categories, each with a two-column grid of
 * goods cards. Every onResume calls refreshData, which requests the category list from JiluBiz
 * and, on success, rebuilds mLlContent. Each category inflates an item view with its name and,
 * when it has goods, a RecyclerView whose height is fixed from the row count. Card binding decodes
 * the image list, shows an optional flag and computes the price after the coupon; tapping a card
 * opens JiluGoodsDetailActivity.
 */
package com.norlevo.jilu.func.welfare;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.adapter.recyclerview.CommonAdapter;
import com.belrovio.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.belrovio.ui.adapter.recyclerview.ViewHolder;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.DensityUtils;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.belrovio.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseFragment;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.entity.GoodsType;
import com.norlevo.jilu.func.goods.JiluGoodsDetailActivity;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetGoodsTypeListNormalParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JiluWelfareFragment extends MyBaseFragment {
    CommonTitleView mCtv;
    LinearLayout mLlContent;

    public static JiluWelfareFragment newInstance() {
        return new JiluWelfareFragment();
    }

    /**
     * The list is requested again on every resume, such as after returning from a detail screen,
     * so each visit sends one request.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_welfare;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        // The back arrow forwards to the host activity's back handling.
        mCtv.showLeftImgAndTitle(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                mActivity.onBackPressed();
            }
        }, "福利");

        mLlContent = findView(R.id.ll_content);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            v.getId();
        }
    };

    private void refreshData() {
        GetGoodsTypeListNormalParam param = new GetGoodsTypeListNormalParam();
        // ms carries a verification code that JiluBiz generates for each request.
        param.ms = JiluBiz.generateVerifyCode();
        JiluBiz.getGoodsTypeListNormal(mActivity, false, param, new BizListener<CommonResp<List<GoodsType>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<GoodsType>> body) {
                // Old views are cleared only when the response has categories, so an empty or
                // missing list keeps what was shown before.
                if (RegUtils.isNoEmpty(body.data)) {
                    mLlContent.removeAllViews();
                    for (int i = 0; i < body.data.size(); i++) {
                        // gt is final so the click listener below can read this category's goods
                        // list after the loop has moved on.
                        final GoodsType gt = body.data.get(i);
                        View itemView = View.inflate(mActivity, R.layout.jilu_welfare_item, null);
                        TextView tvType = itemView.findViewById(R.id.tv_type);
                        tvType.setText(gt.getName());
                        // A category without goods is never added to mLlContent, so its inflated
                        // view is dropped.
                        if (RegUtils.isNoEmpty(gt.getGoodsList())) {
                            RecyclerView rvGoods = itemView.findViewById(R.id.rv_goods);
                            int size = gt.getGoodsList().size();
                            // Rows are size / 2 rounded up, each 269 dp tall: 5 goods give 5 / 2 +
                            // 1 = 3 rows, so the grid is 3 * 269 dp high.
                            int height = (size % 2 == 0 ? (size / 2) : (size / 2 + 1)) * DensityUtils.dp2px(mActivity, 269);
                            int marginLr = DensityUtils.dp2px(mActivity, 3);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                            lp.leftMargin = marginLr;
                            lp.rightMargin = marginLr;
                            rvGoods.setLayoutParams(lp);
                            // Two spans, matching the two cards per row assumed in the height
                            // above.
                            rvGoods.setLayoutManager(new GridLayoutManager(mActivity, 2));
                            CommonAdapter<Goods> goodsAdapter = new CommonAdapter<Goods>(mActivity, R.layout.jilu_welfare_item_goods, gt.getGoodsList()) {
                                @Override
                                protected void convert(ViewHolder holder, Goods goods, int position) {
                                    ImageView mIvAd = holder.getView(R.id.iv_ad);
                                    TextView mTvAdFlag = holder.getView(R.id.tv_ad_flag);
                                    TextView mTvAdName = holder.getView(R.id.tv_ad_name);
                                    TextView mTvAdTicket = holder.getView(R.id.tv_ad_ticket);
                                    TextView mTvAdLastPrice = holder.getView(R.id.tv_ad_last_price);
                                    TextView mTvAdPrice = holder.getView(R.id.tv_ad_price);

                                    // OR-ing in the strike-through flag changes nothing when a
                                    // recycled holder already has it.
                                    mTvAdPrice.getPaint().setFlags(mTvAdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    goods.getUrl();
                                    // getImageList holds a JSON array of strings; only the first
                                    // entry is shown, prefixed with the image prefix from
                                    // JiluSpUtils, and an empty array passes null to GlideUtils
                                    // along with the white default drawable.
                                    if (RegUtils.isNoEmpty(goods.getImageList())) {
                                        Type type = new TypeToken<ArrayList<String>>() {
                                        }.getType();
                                        ArrayList<String> resp = new Gson().fromJson(goods.getImageList(), type);
                                        GlideUtils.loadNetImg(mActivity, resp.isEmpty() ? null : JiluSpUtils.getImgPrefix() + resp.get(0),
                                                R.drawable.jilu_def_white_bg, mIvAd);
                                    }
                                    mTvAdFlag.setText(goods.getFlag());
                                    // The flag label is hidden when empty, so it takes no space on
                                    // the card.
                                    if (RegUtils.isEmpty(goods.getFlag())) {
                                        mTvAdFlag.setVisibility(View.GONE);
                                    } else {
                                        mTvAdFlag.setVisibility(View.VISIBLE);
                                    }
                                    mTvAdName.setText(goods.getName());
                                    mTvAdTicket.setText("¥" + goods.getTicketPrice());
                                    mTvAdPrice.setText("原价 ¥" + goods.getPrice());
                                    // The price after the coupon is price minus ticket price as
                                    // doubles, e.g. 39.9 - 10 = 29.9, then formatted by
                                    // StringUtils.formatDouble2Decimal4S5R; both values must be
                                    // non-null for doubleValue.
                                    mTvAdLastPrice.setText("券后 ¥" + StringUtils.formatDouble2Decimal4S5R(goods.getPrice().doubleValue()
                                            - goods.getTicketPrice().doubleValue()));
                                }
                            };
                            rvGoods.setAdapter(goodsAdapter);
                            goodsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    // position indexes the same list the adapter was built with,
                                    // so it maps straight to the tapped goods.
                                    JiluGoodsDetailActivity.start(mActivity, gt.getGoodsList().get(position));
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                            // Views are appended in response order, so categories appear in the
                            // order the server lists them.
                            mLlContent.addView(itemView);
                        }
                    }
                }
            }
        });
    }
}
