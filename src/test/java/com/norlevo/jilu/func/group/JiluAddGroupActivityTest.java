/*
 * Checks that JiluAddGroupActivity refuses to save a group without a name, after logging in
 * through a bare Activity.
 */
package com.norlevo.jilu.func.group;

import android.app.Activity;
import android.widget.EditText;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class JiluAddGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        TestEnv.login(host, "13930000002");
        JiluAddGroupActivity add = TestEnv.open(JiluAddGroupActivity.class);
        ((EditText) add.findViewById(R.id.et_group_name)).setText("  ");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入分组名称！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
