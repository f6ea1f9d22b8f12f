/*
 * Screen that receives a title and a file path through its launch Intent and shows the title in a
 * title bar whose back arrow calls onBackPressed; its content comes from the jilu_act_pdf_show
 * layout.
 */
package com.norlevo.jilu.func.office;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;

public class PdfShowActivity extends MyBaseActivity {

    /**
     * Starts the screen; the extra keys "title" and "filePath" must match the keys initView reads
     * back.
     */
    public static void start(Activity activity, String title, String filePath) {
        Intent intent = new Intent(activity, PdfShowActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("filePath", filePath);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_pdf_show;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing extra yields null here, which is then passed straight to the title bar.
        String title = getIntent().getStringExtra("title");
        String filePath = getIntent().getStringExtra("filePath");
        CommonTitleView mCtv = findView(R.id.ctv);
        mCtv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, title);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
