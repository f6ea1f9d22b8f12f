/*
 * Base DialogFragment that inflates getLayoutId and runs initView, initEvent and initData once its
 * view exists, with a static helper that sets cancelability, theme and arguments before the dialog
 * is shown. mActivity is set when the fragment attaches, before any hook runs.
 */
package com.belrovio.ui.df;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Dialog fragment with the same four hooks as the base screens, run once its view exists.
 */
public abstract class MyBaseDialogFragment extends DialogFragment {

    protected Activity mActivity;

    /** Sets whether the dialog can be cancelled, its style and (if not null) its arguments. */
    protected static void configInstance(MyBaseDialogFragment df, boolean cancelable, int styleResId, Bundle args) {
        df.setCancelable(cancelable);
        // The style is always STYLE_NORMAL; only the theme resource varies.
        df.setStyle(STYLE_NORMAL, styleResId);
        // Null args leave any arguments already set untouched.
        if (args != null) {
            df.setArguments(args);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is cast to Activity; any other context type throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike SimpleActivity, all three hooks always run with no finishing check between them.
        initView(savedInstanceState);
        initEvent();
        initData(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initEvent();

    protected abstract void initData(Bundle savedInstanceState);

    protected <T extends View> T findView(int id) {
        // Only valid once onCreateView has returned a view; before that getView() is null.
        return getView().findViewById(id);
    }
}
