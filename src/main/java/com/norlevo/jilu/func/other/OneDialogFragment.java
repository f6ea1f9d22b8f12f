/*
 * Full-screen dialog fragment holding one text field and a test button; tapping the button shows a
 * short toast that echoes the field's current text.
 */
package com.norlevo.jilu.func.other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrovio.ui.UiUtils;
import com.belrovio.ui.df.MyBaseDialogFragment;
import com.belrovio.utils.NoDoubleClickListener;
import com.norlevo.jilu.R;

public class OneDialogFragment extends MyBaseDialogFragment {
    /**
     * Creates the fragment and passes it, with a full-screen style resource, to configInstance
     * before returning it.
     */
    public static OneDialogFragment newInstance() {
        OneDialogFragment df = new OneDialogFragment();
        configInstance(df, true, R.style.dfThemeFullScreenTransBar2, null);
        return df;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.df_one;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        et_input = findView(R.id.et_input);
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_test).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Reads et_input when the tap happens, so the toast shows whatever is typed at
                // that moment; NoDoubleClickListener filters rapid repeat taps.
                UiUtils.showToastShort(mActivity, "text=" + et_input.getText());
            }
        });
    }

    EditText et_input;

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
