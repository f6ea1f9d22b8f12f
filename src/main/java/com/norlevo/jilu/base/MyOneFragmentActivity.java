/*
 * Generic host screen for one fragment. start() puts the fragment's class name and an optional
 * Serializable into the intent. initView instantiates that fragment with the value under "param"
 * in its arguments and adds it to fl_container.
 */
package com.norlevo.jilu.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norlevo.jilu.R;

import java.io.Serializable;

/**
 * Hosts one fragment, made from its class; the optional param is in its arguments under "param".
 */
public class MyOneFragmentActivity extends MyBaseActivity {

    private static final String KEY_FRAGMENT = "fragment";
    private static final String KEY_PARAM = "param";

    public static void start(Activity activity, Class<?> fragmentClass) {
        start(activity, fragmentClass, null);
    }

    public static void start(Activity activity, Class<?> fragmentClass, Serializable param) {
        Intent intent = new Intent(activity, MyOneFragmentActivity.class);
        intent.putExtra(KEY_FRAGMENT, fragmentClass.getName());
        // A null param is stored as is, so the fragment reads null from its arguments.
        intent.putExtra(KEY_PARAM, param);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commonui_act_one_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable(KEY_PARAM, getIntent().getSerializableExtra(KEY_PARAM));
        // Fragment.instantiate needs a public no-argument constructor and throws when the class is
        // missing or cannot be created.
        addFragment(R.id.fl_container, Fragment.instantiate(this, getIntent().getStringExtra(KEY_FRAGMENT), args));
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
