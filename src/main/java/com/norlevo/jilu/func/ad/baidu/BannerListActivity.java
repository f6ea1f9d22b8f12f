/*
 * Shows a screen with only a title bar whose left button goes back; everything else comes from the
 * layout, and no events or data are loaded.
 */
package com.norlevo.jilu.func.ad.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

/**
 * 横幅广告列表
 */
public class BannerListActivity extends MyBaseActivity {
    /**
     * Any Activity can open this screen; no extras are passed.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BannerListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_banner_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CommonTitleView ctv = findView(R.id.ctv);
        // The left image calls onBackPressed, so leaving this screen follows the default back
        // handling.
        ctv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "横幅广告");
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
