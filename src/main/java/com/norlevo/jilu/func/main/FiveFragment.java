/*
 * Builds the welfare screen. On every resume it asks the server for the goods types with their
 * goods, then rebuilds the content container from scratch. Each type with goods becomes a section
 * holding a type title and a two-column grid of goods cards. Each card shows an image, an optional
 * flag, a name, a coupon amount, the original price and the after-coupon price. Tapping a card
 * opens the goods detail screen for that item, and the title bar's back image runs the host
 * activity's back handling.
 */
package com.norlevo.jilu.func.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 福利
 */
public class FiveFragment extends MyBaseFragment {

    CommonTitleView mCtv;
    /**
     * Holds one inflated section per goods type; refreshData clears and refills it on every
     * successful load.
     */
    LinearLayout mLlContent;

    public static FiveFragment newInstance() {
        return new FiveFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is reloaded on each resume, not once in initData, so coming back from the
        // detail screen redraws the list from a fresh response.
        refreshData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_frag_five;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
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

    /**
     * Sends the request with a freshly generated verify code in param.ms. The UI changes only in
     * the success callback, and only when the returned list is non-empty. An empty or failed
     * response leaves the sections from the previous load on screen.
     */
    private void refreshData() {
        GetGoodsTypeListNormalParam param = new GetGoodsTypeListNormalParam();
        param.ms = JiluBiz.generateVerifyCode();
        JiluBiz.getGoodsTypeListNormal(mActivity, false, param, new BizListener<CommonResp<List<GoodsType>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<GoodsType>> body) {
                if (RegUtils.isNoEmpty(body.data)) {
                    // Old sections are removed before rebuilding; without this, each resume would
                    // append a second copy of every type.
                    mLlContent.removeAllViews();
                    for (int i = 0; i < body.data.size(); i++) {
                        final GoodsType gt = body.data.get(i);
                        View itemView = View.inflate(mActivity, R.layout.jilu_welfare_item, null);
                        TextView tvType = itemView.findViewById(R.id.tv_type);
                        tvType.setText(gt.getName());
                        // A type whose goods list is empty is inflated but never added, so it gets
                        // no section at all.
                        if (RegUtils.isNoEmpty(gt.getGoodsList())) {
                            RecyclerView rvGoods = itemView.findViewById(R.id.rv_goods);
                            int size = gt.getGoodsList().size();
                            // This is the number of grid rows, the goods count divided by two and
                            // rounded up: 5 goods give 5 / 2 + 1 = 3 rows, and 4 goods give 2
                            // rows.
                            int count = size % 2 == 0 ? size / 2 : (size / 2) + 1;
                            // The grid gets a fixed height of rows × 269dp, so every row fits
                            // inside the section when each card is 269dp tall. For example, 3 rows
                            // give 807dp.
                            int rvHeight = count * DensityUtils.dp2px(mActivity, 269);

                            // Adds a 3dp gap on the left and right of the grid. The grid fills the
                            // parent's width.
                            int margin = DensityUtils.dp2px(mActivity, 3);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rvHeight);
                            lp.leftMargin = margin;
                            lp.rightMargin = margin;
                            rvGoods.setLayoutParams(lp);

                            // Two columns, matching the divide-by-two row count used for the
                            // height above.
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
                                    // Strike-through is added to the paint flags, so the original
                                    // price is always drawn crossed out.
                                    mTvAdPrice.getPaint().setFlags(mTvAdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                    goods.getUrl();
                                    if (RegUtils.isNoEmpty(goods.getImageList())) {
                                        Type type = new TypeToken<ArrayList<String>>() {
                                        }.getType();
                                        // getImageList holds a JSON array of strings. Only the
                                        // first entry is shown, joined to the stored image prefix;
                                        // an empty array shows the placeholder.
                                        ArrayList<String> resp = new Gson().fromJson(goods.getImageList(), type);
                                        final String thumb = resp.isEmpty() ? null : JiluSpUtils.getImgPrefix() + resp.get(0);
                                        GlideUtils.loadNetImg(mActivity, thumb, R.drawable.jilu_def_white_bg, mIvAd);
                                    }

                                    mTvAdFlag.setText(goods.getFlag());
                                    // The flag badge is shown only when the goods item has a
                                    // non-empty flag; otherwise it is removed from the layout.
                                    if (RegUtils.isEmpty(goods.getFlag())) {
                                        mTvAdFlag.setVisibility(View.GONE);
                                    } else {
                                        mTvAdFlag.setVisibility(View.VISIBLE);
                                    }
                                    mTvAdName.setText(goods.getName());
                                    // getTicketPrice is the coupon amount. The after-coupon price
                                    // is price minus ticket, rounded half up to two decimals: 29.9
                                    // and 10 give 19.9.
                                    mTvAdTicket.setText("¥" + goods.getTicketPrice());
                                    mTvAdPrice.setText("原价 ¥" + goods.getPrice());
                                    mTvAdLastPrice.setText("券后 ¥" + StringUtils.formatDouble2Decimal4S5R(goods.getPrice().doubleValue()
                                            - goods.getTicketPrice().doubleValue()));
                                }
                            };
                            rvGoods.setAdapter(goodsAdapter);
                            goodsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    // The position indexes the same list the adapter was built
                                    // from, so it picks the tapped goods item of this type.
                                    JiluGoodsDetailActivity.start(mActivity, gt.getGoodsList().get(position));
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });

                            // The section is attached only after its grid has a layout manager, an
                            // adapter and a click listener.
                            mLlContent.addView(itemView);

                        }
                    }
                }
            }
        });
    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
            }
        }
    };
}
