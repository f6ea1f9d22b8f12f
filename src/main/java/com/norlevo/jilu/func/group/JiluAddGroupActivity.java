/*
 * Creates or renames a group on one screen, with an optional groupId extra choosing the mode. In
 * edit mode initData fetches the group and fills in its name. save checks the trimmed name, then
 * sends an add request with the logged-in user's id or an update request with groupId. Both share
 * one listener that shows the server message. That listener then requests the user's group list
 * and finishes only when that request succeeds.
 */
package com.norlevo.jilu.func.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrovio.net.http.BizListener;
import com.belrovio.ui.UiUtils;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.utils.NoDoubleClickListener;
import com.belrovio.utils.RegUtils;
import com.norlevo.jilu.R;
import com.norlevo.jilu.base.MyBaseActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.model.AddGroupParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.GetGroupParam;
import com.norlevo.jilu.model.UpdateGroupParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import java.util.List;

/**
 * 添加、修改分组
 */
public class JiluAddGroupActivity extends MyBaseActivity {
    EditText mEtGroupName;
    /**
     * Null means add mode. It is read from the intent in initView, and initData and save both
     * depend on it.
     */
    Long groupId;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, JiluAddGroupActivity.class));
    }

    public static void start(Activity activity, Long groupId) {
        // The Long goes in as a Serializable extra, which is why initView reads it back with
        // getSerializableExtra.
        activity.startActivity(new Intent(activity, JiluAddGroupActivity.class).putExtra("groupId", groupId));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jilu_act_add_group;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Stays null when the add-mode start method was used, since that one puts no extra.
        groupId = (Long) getIntent().getSerializableExtra("groupId");
        CommonTitleView ctv = findView(R.id.ctv);
        ctv.showLeftImgAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, groupId == null ? "添加分组" : "修改分组");
        mEtGroupName = findView(R.id.et_group_name);
    }

    @Override
    protected void initEvent() {
        findView(R.id.btn_save).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // In add mode there is nothing to load, so the name field starts empty.
        if (groupId == null) {
            return;
        }
        GetGroupParam param = new GetGroupParam();
        param.groupId = groupId;
        JiluBiz.getGroup(mActivity, true, param, new BizListener<CommonResp<Group>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Group> body) {
                // A response without data leaves the field unchanged, and the user types a new
                // name.
                if (body.data != null) {
                    mEtGroupName.setText(body.data.getName());
                }
            }
        });
    }

    private void save() {
        // Trimming turns a name made only of spaces into an empty string, so it fails the check
        // below.
        String name = mEtGroupName.getText().toString().trim();
        if (RegUtils.isEmpty(name)) {
            UiUtils.showToastShort(mActivity, "请输入分组名称！");
            return;
        }
        // One listener serves both the add and the update branch, so success handling is identical
        // for each.
        BizListener<CommonResp<String>> listener = new BizListener<CommonResp<String>>() {
            @Override
            public void onBusinessSuccess(CommonResp<String> body) {
                UiUtils.showToastShort(mActivity, body.msg);
                refreshGroupCacheAndFinish();
            }
        };
        if (groupId == null) {
            AddGroupParam param = new AddGroupParam();
            // Requires a logged-in user; getId is called on getLoginUser with no null check.
            param.userId = JiluSpUtils.getLoginUser().getId();
            param.name = name;
            JiluBiz.addGroup(mActivity, true, param, listener);
        } else {
            UpdateGroupParam param = new UpdateGroupParam();
            param.groupId = groupId;
            param.name = name;
            JiluBiz.updateGroup(mActivity, true, param, listener);
        }
    }

    private void refreshGroupCacheAndFinish() {
        GetGroupListByUserIdParam param = new GetGroupListByUserIdParam();
        param.userId = JiluSpUtils.getLoginUser().getId();
        // The screen closes only in onBusinessSuccess, so if this list request fails after a
        // successful save, the user stays on this screen.
        JiluBiz.getGroupListByUserId(mActivity, false, param, new BizListener<CommonResp<List<Group>>>() {
            @Override
            public void onBusinessSuccess(CommonResp<List<Group>> body) {
                finish();
            }
        });
    }
}
