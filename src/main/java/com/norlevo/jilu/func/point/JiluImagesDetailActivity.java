/*
 * Shows a list of image paths as swipeable full-screen pages, with a "current/total" counter.
 * start packs the list and a starting index into the launching Intent. initView reads them back,
 * builds one ImageView page per entry and updates the counter on each swipe, and initData jumps to
 * the starting page. Each entry is either a network URL or a file path carrying the "local:"
 * prefix, and the page picks the matching Glide helper from that prefix.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.ui.adapter.viewpager.CommonViewPagerAdapter;
import com.belrovio.ui.adapter.viewpager.ViewPagerHolder;
import com.belrovio.ui.adapter.viewpager.ViewPagerHolderCreator;
import com.belrovio.utils.GlideUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：网络图片或 "local:" 开头的本地文件
 */
public class JiluImagesDetailActivity extends MyBaseActivity {
    public static void start(Activity activity, List<String> images, int position) {
        // The list is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type.
        activity.startActivity(new Intent(activity, JiluImagesDetailActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(images)).putExtra("position", position));
    }

    final String IMG_PREFIX_LOCAL = "local:";

    List<String> mData;
    ViewPager mVpContent;
    TextView mTvVpNum;

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_images_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mData = getIntent().getStringArrayListExtra("images");
        // A missing extra yields an empty list, so the adapter and the counter's size() never see
        // null.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mVpContent = findView(R.id.vp_content);
        mTvVpNum = findView(R.id.tv_vp_num);
        mVpContent.setAdapter(new CommonViewPagerAdapter<>(mData, new ViewPagerHolderCreator() {
            @Override
            public ViewPagerHolder createViewHolder() {
                return new ViewPagerHolder<String>() {
                    ImageView mIvContent;

                    @Override
                    public View createView(Context context, int position) {
                        // The view is kept in the holder's field so that onBind on the same holder
                        // can load into it.
                        mIvContent = new ImageView(context);
                        mIvContent.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return mIvContent;
                    }

                    @Override
                    public void onBind(Context context, int position, String data) {
                        // For example "local:/sdcard/a.jpg" is stripped to "/sdcard/a.jpg" and
                        // loaded as a file, and anything else is treated as a URL; both paths use
                        // the black background drawable as the placeholder.
                        if (data.startsWith(IMG_PREFIX_LOCAL)) {
                            GlideUtils.loadFileImg(mActivity, data.substring(IMG_PREFIX_LOCAL.length()), R.drawable.jilu_black_bg, mIvContent);
                        } else {
                            GlideUtils.loadNetImg(mActivity, data, R.drawable.jilu_black_bg, mIvContent);
                        }
                    }
                };
            }
        }));
        mVpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTvVpNum.setText((position + 1) + "/" + mData.size());
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The counter is also set here because ViewPager calls onPageSelected only when the item
        // changes, so opening at page 0 would otherwise leave it blank. Position 2 of 5 shows
        // "3/5".
        int position = getIntent().getIntExtra("position", 0);
        mVpContent.setCurrentItem(position, false);
        mTvVpNum.setText((position + 1) + "/" + mData.size());
    }
}
