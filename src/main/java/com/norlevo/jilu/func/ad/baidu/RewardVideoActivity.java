package com.norlevo.jilu.func.ad.baidu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlevo.jilu.base.MyBaseActivity;

public class RewardVideoActivity extends MyBaseActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RewardVideoActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
