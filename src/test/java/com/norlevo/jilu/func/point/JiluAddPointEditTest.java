/*
 * Drives editing of an existing point from start to finish. The test logs in and creates a point
 * with two images, then opens the edit screen for it. It deletes the first image, adds a picked
 * local file, makes that file the cover and previews it, then renames the point and saves. Finally
 * it reads the point back to check name, image order and cover. The image grid counts one row more
 * than it has images (three rows for two images), so after a deletion row 1 is the tile that
 * starts the picker.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.func.splash.JiluSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.norlevo.jilu.func.point.PointsEnv.count;
import static com.norlevo.jilu.func.point.PointsEnv.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluAddPointEditTest {

    /**
     * Every test needs the stub server, plus the add-point permissions granted up front so that no
     * permission prompt interrupts the flow.
     */
    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(JiluSplashActivity.addPointPermissions);
    }

    @Test
    public void editNamePhotosAndCover() throws Exception {
        Activity host = PointsEnv.host();
        TestEnv.login(host, "13915000001");
        Point pt = PointsEnv.add(host, PointsEnv.param("老家", 1, 0), 2);
        // The image list is stored as a JSON array; it is kept so the surviving image can be
        // compared after the save.
        List<String> before = new Gson().fromJson(pt.getImageList(), List.class);

        JiluAddPointActivity.start(host, pt.getId());
        // start() only records an intent on host; opening that recorded intent yields the edit
        // activity.
        JiluAddPointActivity edit = TestEnv.open(JiluAddPointActivity.class, shadowOf(host).getNextStartedActivity());
        EditText name = edit.findViewById(R.id.et_point_name);
        RecyclerView rv = edit.findViewById(R.id.rv_img);
        TestEnv.waitFor(() -> "老家".equals(name.getText().toString()) && count(rv) == 3);
        assertEquals("默认分组", ((TextView) edit.findViewById(R.id.tv_group)).getText().toString());

        // Long-pressing the first image and confirming item 1 removes it, so the grid drops from 3
        // rows to 2.
        row(rv, 0).performLongClick();
        PointsEnv.pickItem(1);
        PointsEnv.confirm();
        // Idling the main looper lets the removal reach the adapter before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(rv));

        row(rv, 1).performClick();
        PointsEnv.pickItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // Returning a file URI as the picker's result adds that file to the grid, which goes back
        // to 3 rows.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PointsEnv.png(edit, 0x99cc33))));
        assertEquals(3, count(rv));
        // Long-pressing the new image and picking item 0 makes it the cover; the saved coverImage
        // of "1" confirms this later.
        row(rv, 1).performLongClick();
        PointsEnv.pickItem(0);

        row(rv, 1).performClick();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        List<String> images = preview.getStringArrayListExtra("images");
        // A picked image that is not yet uploaded is handed to the viewer with a local: prefix.
        assertTrue(images.get(1), images.get(1).startsWith("local:"));
        JiluImagesDetailActivity viewer = TestEnv.open(JiluImagesDetailActivity.class, preview);
        // The viewer opens on the tapped image and shows it as position 2 of 2.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_vp_num)).getText().toString());

        name.setText("新家");
        edit.findViewById(R.id.bt_save).performClick();
        TestEnv.waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        Point saved = PointsEnv.get(host, pt.getId());
        List<String> after = new Gson().fromJson(saved.getImageList(), List.class);
        assertEquals("新家", saved.getName());
        assertEquals(2, after.size());
        // The old second image is now at index 0, and cover index "1" points at the new picture,
        // whose stored name ends the cover URL.
        assertEquals(before.get(1), after.get(0));
        assertEquals("1", saved.getCoverImage());
        assertTrue(JiluBiz.getPointCoverUrl(saved).endsWith(after.get(1)));
    }
}
