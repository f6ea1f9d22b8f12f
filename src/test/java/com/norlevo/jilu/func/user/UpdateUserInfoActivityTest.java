/*
 * Covers the profile edit screen. setUp starts the stub server and grants both permission sets
 * from JiluSplashActivity before every test. The first test reaches the editor from the main
 * screen's user-info row and sets the nickname, sex, birthday through the date dialog and portrait
 * from the gallery. It then submits and reads the user back from the server to check what was
 * stored. The second checks that a blank nickname is refused with a toast and the screen stays
 * open.
 */
package com.norlevo.jilu.func.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.func.splash.JiluSplashActivity;
import com.norlevo.jilu.model.GetUserParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.permissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.addPointPermissions);
    }

    @Test
    public void editNicknameSexBirthdayAndPortraitFromTheGallery() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        User me = TestEnv.login(host, "13950000001");
        JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
        main.findViewById(R.id.rl_user_info).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UpdateUserInfoActivity edit = TestEnv.open(UpdateUserInfoActivity.class, open);

        ((EditText) edit.findViewById(R.id.et_nickname)).setText("小路");
        edit.findViewById(R.id.rl_sex).performClick();
        // Item 1 of the sex list is what the stored sex "女" is checked against.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.rl_birthday).performClick();
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) ((ViewGroup) shadowOf(date).getView()).getChildAt(0)).updateDate(1990, 4, 6);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the label update posted after the positive button run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-05-06", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());

        edit.findViewById(R.id.iv_head_portrait).performClick();
        // Item 1 of the portrait source list must lead to an ACTION_GET_CONTENT request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(edit.getCacheDir(), "gallery.png");
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // A real 300x200 PNG, its pixels left at the default, is written so the picked file can be
        // decoded.
        ImageIO.write(img, "png", photo);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        edit.findViewById(R.id.btn_submit).performClick();
        // The toast is read only after the screen finishes, which happens once the save completes.
        TestEnv.waitFor(edit::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        GetUserParam q = new GetUserParam();
        q.userId = me.getId();
        // The user is read back from the server, so the checks see stored values rather than the
        // screen's fields.
        User saved = BizCall.<User>call(l -> JiluBiz.getUser(host, false, q, l));
        assertEquals("小路", saved.getNickname());
        assertEquals("女", saved.getSex());
        assertEquals("1990-05-06", saved.getBirthday());
        // Only checks that some portrait was stored, not its value.
        assertNotNull(saved.getHeadPortrait());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        TestEnv.login(TestEnv.open(Activity.class), "13950000002");
        UpdateUserInfoActivity edit = TestEnv.open(UpdateUserInfoActivity.class);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText(" ");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入昵称！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
