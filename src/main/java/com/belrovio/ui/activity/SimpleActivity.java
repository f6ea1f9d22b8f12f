/*
 * Base activity that registers itself with ActivityManager, can lay out under a transparent status
 * bar, and runs subclass setup hooks in a fixed order.
 */
package com.belrovio.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base screen: setContentView(getLayoutId()), then initView, initEvent, initData; the rest is
 * skipped once a hook has finished the screen.
 */
public abstract class SimpleActivity extends AppCompatActivity {

    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before any hook runs, so a screen that finishes itself inside a hook is still
        // removed again in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        mActivity = this;
        if (isFullScreen()) {
            setFullScreenHasStatusBar(this);
        }
        setContentView(getLayoutId());
        initView(savedInstanceState);
        // A hook that calls finish() stops the remaining hooks; if initView finishes, neither
        // initEvent nor initData runs.
        if (isFinishing()) {
            return;
        }
        initEvent();
        if (isFinishing()) {
            return;
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so removeAllActivitys never finishes an activity already
        // being destroyed.
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** Lays the content out under a transparent status bar. */
    public static void setFullScreenHasStatusBar(Activity activity) {
        // Below API 21 nothing changes, because setStatusBarColor is only available from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Subclasses return true to get the transparent status-bar layout before their content is set.
     */
    protected boolean isFullScreen() {
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initEvent();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Casts to whatever type the caller assigns; a mismatched type fails with ClassCastException
     * at that assignment.
     */
    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }
}
