package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

import com.norlevo.jilu.base.MyBaseActivity;

public class JiluImagesDetailActivity extends MyBaseActivity {
    public static void start(Activity activity, List<String> images, int position) {
        activity.startActivity(new Intent(activity, JiluImagesDetailActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(images)).putExtra("position", position));
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }
}
