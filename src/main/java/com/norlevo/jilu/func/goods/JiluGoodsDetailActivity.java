/*
 * Product detail screen built from a Goods object passed as a serializable extra under the key
 * "goods"; initView shows a toast and finishes if it is missing. initView fills a ViewPager from
 * one list of URLs, all carrying the stored image prefix: the video first when the goods has one,
 * then each entry of the goods' JSON image list. A page counter follows the pager. Tapping a page
 * opens either the video player or the full-screen viewer over the images only. initData fills the
 * name, flag, prices and after-ticket price, and the buy button opens the goods URL in a browser.
 */
package com.norlevo.jilu.func.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.ui.UiUtils;
import com.belrovio.ui.adapter.viewpager.CommonViewPagerAdapter;
import com.belrovio.ui.adapter.viewpager.ViewPagerHolder;
import com.belrovio.ui.adapter.viewpager.ViewPagerHolderCreator;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.GlideUtils;
import com.belrovio.utils.IntentUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.belrovio.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.func.main.JiluPlayVideoActivity;
import com.norlevo.jilu.func.point.JiluImagesDetailActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JiluGoodsDetailActivity extends MyBaseActivity {

    /**
     * Set in initView from the intent extra, then read by the pager holders, initData and the buy
     * listener.
     */
    private Goods goods;

    CommonTitleView mCtv;

    ImageView mIvAd;
    TextView mTvAdFlag;
    TextView mTvAdName;
    TextView mTvAdTicket;
    TextView mTvAdPrice;
    TextView mTvAdLastPrice;
    ViewPager mVpContent;
    TextView mTvVpNum;


    /**
     * Goods travels as a Serializable extra under "goods", the same key initView reads back.
     */
    public static void start(Activity context, Goods goods) {
        Intent intent = new Intent(context, JiluGoodsDetailActivity.class);
        intent.putExtra("goods", goods);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_goods_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        goods = (Goods) getIntent().getSerializableExtra("goods");
        if (goods == null) {
            UiUtils.showToastShort(mActivity, "商品不能为空！");
            finish();
            return;
        }
        mCtv = findView(R.id.ctv);
        mCtv.showLeftImgAndTitle(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                onBackPressed();
            }
        },"商品详情");

        mIvAd = findView(R.id.iv_ad);
        mTvAdFlag = findView(R.id.tv_ad_flag);
        mTvAdName = findView(R.id.tv_ad_name);
        mTvAdTicket = findView(R.id.tv_ad_ticket);
        mTvAdLastPrice = findView(R.id.tv_ad_last_price);
        mTvAdPrice = findView(R.id.tv_ad_price);
        // Strikes through the original price so it reads as the price before the ticket discount.
        mTvAdPrice.getPaint().setFlags(mTvAdPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mVpContent = findView(R.id.vp_content);
        mTvVpNum = findView(R.id.tv_vp_num);


        // Page data shared by the adapter, the click handler and the counter. Index 0 is the video
        // only when the goods has a video, and every position check below relies on that.
        List<Object> mData = new ArrayList<>();

        if (RegUtils.isNoEmpty(goods.getVideo())) {
            mData.add(JiluSpUtils.getImgPrefix() + goods.getVideo());
        }

        if (RegUtils.isNoEmpty(goods.getImageList())) {
            // The image list is stored as a JSON array of strings. It is parsed with a TypeToken
            // so that Gson yields String elements.
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            ArrayList<String> resp = new Gson().fromJson(goods.getImageList(), type);
            for (String s : resp) {
                mData.add( JiluSpUtils.getImgPrefix() + s);
            }
        }
        CommonViewPagerAdapter<Object> vpAdapter = new CommonViewPagerAdapter<>(mData, new ViewPagerHolderCreator() {
            @Override
            public ViewPagerHolder createViewHolder() {
                return new ViewPagerHolder<Object>() {

                    // Set in createView and used in onBind, so each holder binds data into the
                    // views it inflated itself.
                    ImageView mIvContent;
                    ImageView mIvPlay;
                    @Override
                    public View createView(Context context, int position) {
                        View itemView = View.inflate(mActivity, R.layout.jilu_goods_detail_vp_item, null);
                        mIvContent = itemView.findViewById(R.id.iv_content);
                        mIvPlay = itemView.findViewById(R.id.iv_play);
                        itemView.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            protected void onNoDoubleClick(View v) {
                                // Position 0 counts as the video page only when a video exists.
                                // Without a video it is the first image.
                                if (position == 0 && RegUtils.isNoEmpty(goods.getVideo())) {
                                    String videoUrl = mData.get(position).toString();
                                    JiluPlayVideoActivity.Op op = new JiluPlayVideoActivity.Op();
                                    op.playUrl = videoUrl;
                                    op.title = "商品视频";
                                    op.thumbResId = R.drawable.jilu_black_bg;
                                    JiluPlayVideoActivity.start(mActivity, op);
                                } else {
                                    List<String> imageList = new ArrayList<>();
                                    // Offset that drops the video entry so the viewer gets images
                                    // only. For example, with a video and three images mData has 4
                                    // entries; tapping position 2 gives startIndex 1, a list of
                                    // the three images, and start index 1, which is the second
                                    // image.
                                    int startIndex = 0;
                                    if (RegUtils.isNoEmpty(goods.getVideo())) {
                                        startIndex = 1;
                                    }
                                    for (int i = startIndex; i < mData.size(); i++) {
                                        imageList.add(mData.get(i).toString());
                                    }
                                    JiluImagesDetailActivity.start(mActivity, imageList, position - startIndex);
                                }
                            }
                        });
                        return itemView;
                    }

                    @Override
                    public void onBind(Context context, int position, Object data) {
                        // Only the video page shows the play icon. Image pages hide it and load
                        // their own URL with the white placeholder.
                        if (position == 0 && RegUtils.isNoEmpty(goods.getVideo())) {
                            mIvPlay.setVisibility(View.VISIBLE);
                            // the video page uses the first image as its cover, or the placeholder when there is none
                            GlideUtils.loadNetImg(mActivity, mData.size() > 1 ? mData.get(1).toString() : null,
                                    R.drawable.jilu_def_white_bg, mIvContent);
                        } else {
                            mIvPlay.setVisibility(View.GONE);
                            GlideUtils.loadNetImg(mActivity, mData.get(position).toString(), R.drawable.jilu_def_white_bg, mIvContent);
                        }
                    }
                };
            }
        });
        mVpContent.setAdapter(vpAdapter);
        // The counter starts at page 1. onPageSelected turns the 0-based index into 1-based text,
        // so selecting index 2 of 4 pages shows "3/4".
        mTvVpNum.setText("1/" + mData.size());
        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                mTvVpNum.setText(position + 1 + "/" + mData.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_buy).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        goods.getUrl();

        // The flag text is always set, and the view is then hidden when the flag is empty and
        // shown otherwise.
        mTvAdFlag.setText(goods.getFlag());
        if (RegUtils.isEmpty(goods.getFlag())) {
            mTvAdFlag.setVisibility(View.GONE);
        } else {
            mTvAdFlag.setVisibility(View.VISIBLE);
        }
        mTvAdName.setText(goods.getName());
        // The ticket and original prices are appended as they are after the currency sign; only
        // the after-ticket value is formatted.
        mTvAdTicket.setText("¥" + goods.getTicketPrice());
        // For example, price 59.9 and ticket 10 give about 49.9 before the two-decimal rounding
        // below.
        mTvAdPrice.setText("原价 ¥" + goods.getPrice());
        // The after-ticket price is price minus ticket price, rounded to 2 decimals. Both getters
        // must be non-null.
        mTvAdLastPrice.setText("券后 ¥" + StringUtils.formatDouble2Decimal4S5R(goods.getPrice().doubleValue()
                - goods.getTicketPrice().doubleValue()));
    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            int id = v.getId();
            if (R.id.btn_buy == id) {
                // Buy hands the goods' URL to IntentUtils to open in a browser; no other view id
                // is handled by this listener.
                IntentUtils.openWebpageByBrowser(mActivity, goods.getUrl());
            }
        }
    };
}
