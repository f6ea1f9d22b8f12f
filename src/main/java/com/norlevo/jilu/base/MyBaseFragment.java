package com.norlevo.jilu.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs initView, initEvent and initData
 * once the view exists.
 */
public abstract class MyBaseFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity. The field is never cleared here.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs first, so the views exist before initEvent binds listeners to them;
        // initData runs last.
        initView(savedInstanceState);
        initEvent();
        initData(savedInstanceState);
    }

    /**
     * The fragment's view; throws when it has none.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initEvent();

    protected abstract void initData(Bundle savedInstanceState);

    protected <T extends View> T findView(int id) {
        // getView() is null before onCreateView and after onDestroyView, so calling this then
        // throws NullPointerException.
        return getView().findViewById(id);
    }

    /**
     * The fragments show no progress dialog of their own, so there is nothing to hide.
     */
    protected void hideProgressDialog() {
    }
}
