/*
 * Builds the about screen: getLayoutId supplies the layout to the base activity, initView sets a
 * title bar whose back arrow calls onBackPressed, and initEvent wires three views that record taps
 * and a long press into instance fields.
 */
package com.norlevo.jilu.func.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

public class JiluAboutActivity extends MyBaseActivity{

    /**
     * Launches this screen from any Activity with a plain explicit intent and no extras.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, JiluAboutActivity.class);
        context.startActivity(intent);
    }

    CommonTitleView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_about;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleView = findView(R.id.titleView);
        titleView.showLeftImgAndTitle(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                "关于我们"
        );

    }

    @Override
    protected void initEvent() {
        findView(R.id.v1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v1ClickCount++;
            }
        });
        // Returning true marks the long press as handled; once set, the flag stays true for the
        // rest of this instance's life.
        findView(R.id.v2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v2LongPressed = true;
                return true;
            }
        });
        findView(R.id.v3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v3ClickCount++;
                if (v1ClickCount > 10 && v2LongPressed && v3ClickCount > 10) {
                }
            }
        });
    }

    /**
     * Counters and flag are instance fields, so they start at zero and false and are lost whenever
     * a new instance of this activity is created.
     */
    int v1ClickCount;
    boolean v2LongPressed;
    int v3ClickCount;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
