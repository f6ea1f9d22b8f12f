/*
 * Feedback form screen: initView binds the title bar, whose back arrow acts like the system back
 * key, and the text and type views. initEvent routes taps on the submit button and the type row to
 * one shared listener. Tapping the type row opens a three-item picker, and the choice sets both
 * the shown label and curType. Submitting checks the text, then sends the stored login user's id,
 * the text and curType in an AddFeedbackParam through JiluBiz. On reported success it shows a
 * thank-you toast and closes the screen.
 */
package com.norlevo.jilu.func.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.model.AddFeedbackParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.utils.JiluSpUtils;

public class JiluFeedbackActivity extends MyBaseActivity {

    CommonTitleView mCtv;
    TextView mTvType;
    EditText mEtFeedback;

    /**
     * Feedback category sent with the request. It equals the index picked in the type dialog (0, 1
     * or 2) and stays 0 if the user never opens the dialog.
     */
    int curType = 0;


    /**
     * Starts the screen with no extras, because everything it sends is read from the form and the
     * stored login user at submit time.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, JiluFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_feedback;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mCtv = findView(R.id.ctv);
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },"意见反馈");
        mEtFeedback = findView(R.id.et_feedback);
        mTvType = findView(R.id.tv_type);

    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_submit).setOnClickListener(noDoubleClickListener);
        findView(R.id.rl_type).setOnClickListener(noDoubleClickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // One listener serves both clickable views, so the branch is chosen by view id.
            int id = v.getId();
            if (R.id.btn_submit == id) {
                if (checkInput()) {
                    submit();
                }
            } else if (R.id.rl_type == id) {
                DialogUtils.showItemsDialog(mActivity, new String[]{"产品建议", "产品bug", "举报投诉"}, new DialogUtils.DialogItemsListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each index sets the label to the same text as the dialog item and stores
                        // that index, so picking the second item gives curType 1.
                        if (which == 0) {
                            mTvType.setText("产品建议");
                            curType = 0;
                        } else if (which == 1) {
                            mTvType.setText("产品bug");
                            curType = 1;
                        }  else if (which == 2) {
                            mTvType.setText("举报投诉");
                            curType = 2;
                        }
                    }
                });
            }
        }
    };

    private void submit() {
        AddFeedbackParam param = new AddFeedbackParam();
        // Needs a stored login user, because getId is called on it directly. The id is read when
        // submitting, not when the screen opens.
        param.userId = JiluSpUtils.getLoginUser().getId();
        param.content = mEtFeedback.getText().toString();
        param.type = curType;
        JiluBiz.addFeedbackNew(mActivity,true, param, new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {

                UiUtils.showToastLong(mActivity,"提交成功，感谢您的反馈！");
                // The screen closes only inside this success callback.
                finish();
            }
        });
    }

    private boolean checkInput() {
        // Only emptiness is checked, through RegUtils. A failing check shows a toast and returns
        // false, so submit is not called.
        if (RegUtils.isEmpty(mEtFeedback.getText().toString())) {
            UiUtils.showToastLong(mActivity, "请输入反馈内容！");
            return false;
        }
        return true;
    }
}
