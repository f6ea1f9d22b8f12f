/*
 * Tests actions from the main screen's Me tab and settings: logout from either place, sharing to
 * QQ for experience, and the thumbnail of a Weibo web-page share. open logs in through
 * JiluLoginActivity and waits until the tab shows the server's count of free slots. confirm
 * presses a dialog's positive button and runs the main looper, so the work it posts is done before
 * the asserts.
 */
package com.norlevo.jilu.func.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.func.other.OtherActivity;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.norlevo.third_weibosdk.WeiboSdkUtil;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluMainActivityTest {
    JiluMainActivity main;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
    }

    private void open(String phone) throws Exception {
        TestEnv.login(TestEnv.open(JiluLoginActivity.class), phone);
        // The count is static and outlives earlier tests; zeroing it makes the wait below see only
        // the value loaded for this login.
        JiluMainActivity.userRemainPn = 0;
        main = TestEnv.open(JiluMainActivity.class);
        main.findViewById(R.id.tv_tab_me).performClick();
        TextView remain = main.findViewById(R.id.tv_remain_point_num);
        TestEnv.waitFor(() -> JiluMainActivity.userRemainPn > 0 && remain.getText().length() > 0);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutFromMeTab() throws Exception {
        open("13900000021");
        main.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertFalse(JiluSpUtils.isLogin());
        assertEquals(JiluLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutFromSettingsClosesEveryScreen() throws Exception {
        open("13900000022");
        OtherActivity settings = TestEnv.open(OtherActivity.class);
        settings.findViewById(R.id.rl_logout).performClick();
        confirm();
        assertFalse(JiluSpUtils.isLogin());
        // Logging out from settings finishes both screens. The login screen is started from the
        // application rather than from either activity, so the intent is read there.
        assertTrue(main.isFinishing() && settings.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JiluLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void shareToQqAddsExperience() throws Exception {
        open("13900000023");
        int expBefore = JiluSpUtils.getLoginUser().getUserLevel().getCurrentExp();
        main.findViewById(R.id.rl_share).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share chooser is the QQ target. Experience rises only after the share is
        // recorded, hence the wait.
        shadowOf(chooser).clickOnItem(0);
        TestEnv.waitFor(() -> JiluSpUtils.getLoginUser().getUserLevel().getCurrentExp() > expBefore);
    }

    @Test
    public void weiboWebpageShareOfAPhotoHasASmallThumbnail() throws Exception {
        Random random = new Random(1);
        // Builds a 1600x1200 gradient with seeded noise, so the photo is detailed and the same on
        // each run. For example, pixel index 1600*6+8 (x 8, y 6) gets shade 1+1 plus noise below
        // 24, masked to 0..255; red is that shade, green is 255 minus it, and blue is half of it.
        int[] pixels = new int[1600 * 1200];
        for (int i = 0; i < pixels.length; i++) {
            int shade = (i % 1600 / 8 + i / 1600 / 6 + random.nextInt(24)) & 0xFF;
            pixels[i] = 0xFF000000 | shade << 16 | (255 - shade) << 8 | shade / 2;
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WeiboMultiMessage[] sent = new WeiboMultiMessage[1];
        // A proxy stands in for the Weibo API: it keeps the message passed to shareMessage and
        // returns null from every call.
        IWBAPI api = (IWBAPI) Proxy.newProxyInstance(IWBAPI.class.getClassLoader(), new Class<?>[]{IWBAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("shareMessage")) {
                        sent[0] = (WeiboMultiMessage) args[0];
                    }
                    return null;
                });
        WeiboSdkUtil.doWeiboShareImageTextUrl(null, api, "记路", "分享", photo.getPath(), "http://share.example/", "记路");
        byte[] thumb = sent[0].mediaObject.thumbData;
        // The thumbnail must be non-empty and at most 32 KB; the assertion message reports its
        // actual size.
        assertTrue(thumb.length + " bytes", thumb.length > 0 && thumb.length <= 32 * 1024);
    }
}
