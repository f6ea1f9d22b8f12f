/*
 * Hosts JiluWelfareFragment in fl_container, added during initView; the activity has no events or
 * data of its own because the fragment builds and loads all content.
 */
package com.norlevo.jilu.func.welfare;

import android.os.Bundle;

import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

public class JiluWelfareActivity extends MyBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_welfare;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addFragment(R.id.fl_container, new JiluWelfareFragment());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
