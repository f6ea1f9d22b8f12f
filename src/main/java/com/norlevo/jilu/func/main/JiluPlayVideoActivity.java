package com.norlevo.jilu.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.io.Serializable;

import com.norlevo.jilu.base.MyBaseActivity;

public class JiluPlayVideoActivity extends MyBaseActivity {
    public static class Op implements Serializable {
        public String playUrl;
        public String title;
        public int thumbResId;
    }

    public static void start(Activity activity, Op op) {
        activity.startActivity(new Intent(activity, JiluPlayVideoActivity.class).putExtra("op", op));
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
