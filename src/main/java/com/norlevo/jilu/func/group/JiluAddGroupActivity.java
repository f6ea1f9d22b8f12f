package com.norlevo.jilu.func.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlevo.jilu.base.MyBaseActivity;

public class JiluAddGroupActivity extends MyBaseActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JiluAddGroupActivity.class));
    }

    public static void start(Activity activity, Long groupId) {
        activity.startActivity(new Intent(activity, JiluAddGroupActivity.class).putExtra("groupId", groupId));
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
