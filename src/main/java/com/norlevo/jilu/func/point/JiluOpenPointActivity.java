/*
 * Thin host activity whose layout provides a container that initView fills with a new
 * JiluOpenPointFragment; this class adds no other behaviour.
 */
package com.norlevo.jilu.func.point;

import android.os.Bundle;

import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

public class JiluOpenPointActivity extends MyBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_open_point;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        addFragment(R.id.fl_container, new JiluOpenPointFragment());
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }


}
