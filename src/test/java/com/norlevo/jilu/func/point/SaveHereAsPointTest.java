/*
 * Covers saving a place as a point from the main screen. setUp seeds the geocoder shadow and the
 * located position with the same coordinates, so the main screen resolves the city. The first test
 * adds a second group, opens the add screen from the save-location button, checks the prefilled
 * fields, edits them, adds, previews and removes pictures, then saves and reads the point back
 * from the group. The second checks that an add screen closed before a city is known leaves no
 * nested-class thread behind, and that an open screen fills in once OneFragment's static location
 * fields are set. The third uses up every point slot and expects a refusal dialog instead of the
 * add screen.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrovio.utils.KeyBoardUtils;
import com.google.gson.Gson;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.TestGeocoder;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.main.HomeTestSupport;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.func.main.OneFragment;
import com.norlevo.jilu.model.AddGroupParam;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.utils.JiluSpUtils;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class SaveHereAsPointTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.setUp();
        // TestGeocoder maps these coordinates to this place; locate reports the same coordinates,
        // so the lookup hits this entry.
        TestGeocoder.place("断桥", 30.258, 120.152, "杭州市", "北山街", "杭州市西湖区北山街1号");
        HomeTestSupport.locate(30.258, 120.152);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        PointsEnv.confirm();
        // Idles the main looper after the button press, so work posted by the dialog, such as
        // relabelling the group, has run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the last row of the image list, takes item 1 of the list dialog, expects an
     * ACTION_GET_CONTENT request and answers it with the file's URI. Each call adds one picture
     * row ahead of that last row.
     */
    private static void pickFromGallery(JiluAddPointActivity add, File image) throws InterruptedException {
        RecyclerView rv = add.findViewById(R.id.rv_img);
        PointsEnv.row(rv, PointsEnv.count(rv) - 1).performClick();
        PointsEnv.pickItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Thread.sleep(5);
    }

    @Test
    public void saveHereWithItsDetailsAndPhotos() throws Exception {
        JiluMainActivity main = HomeTestSupport.openMain("13960000801");
        AddGroupParam trip = new AddGroupParam();
        trip.userId = JiluSpUtils.getLoginUser().getId();
        trip.name = "旅游";
        BizCall.<String>call(l -> JiluBiz.addGroup(main, false, trip, l));
        // Index 1 is taken as the newly added group, with the default group at index 0.
        Group tripGroup = PointsEnv.groups(main).get(1);
        // The add screen prefills from OneFragment.curCity and the related fields, so the main
        // screen must have resolved the location first.
        TestEnv.waitFor(() -> "杭州市".equals(OneFragment.curCity));

        main.findViewById(R.id.fl_save_location).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        JiluAddPointActivity add = TestEnv.open(JiluAddPointActivity.class, intent);
        assertEquals("杭州市西湖区北山街1号", text(add, R.id.tv_location));
        // The name is prefilled with the geocoded street and the location with the full address.
        assertEquals("北山街", text(add, R.id.et_point_name));
        assertEquals("默认分组", text(add, R.id.tv_group));

        EditText name = add.findViewById(R.id.et_point_name);
        name.setText("断桥残雪");
        ((EditText) add.findViewById(R.id.et_point_remark)).setText("冬天来看雪");
        InputMethodManager imm = (InputMethodManager) add.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyBoardUtils.openKeybord(name, add);
        // The keyboard is opened first so the next step can show that clicking the group row hides
        // it.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        add.findViewById(R.id.rl_group).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(1);
        confirm();
        assertEquals("旅游", text(add, R.id.tv_group));
        ((SwitchButton) add.findViewById(R.id.cb_open)).setChecked(true);
        add.findViewById(R.id.rl_open_type).performClick();
        // Item 1 of the open-type list is what the saved openType of 1 is checked against later.
        PointsEnv.pickItem(1);

        pickFromGallery(add, PointsEnv.png(add, 0x3366cc));
        pickFromGallery(add, PointsEnv.png(add, 0xcc6633));
        RecyclerView rv = add.findViewById(R.id.rv_img);
        // Two picked pictures plus the last row that picks new ones make 3.
        assertEquals(3, PointsEnv.count(rv));
        PointsEnv.row(rv, 1).performClick();
        Intent preview = shadowOf(add).getNextStartedActivity();
        assertEquals(JiluImagesDetailActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent carries only the 2 pictures, not the last row, and opens at position
        // 1.
        assertEquals(2, preview.getStringArrayListExtra("images").size());
        assertEquals(1, preview.getIntExtra("position", -1));
        // Item 0 is taken on the second row's long-press menu, then item 1 on the first row's,
        // with a confirmation; afterwards one picture remains next to the pick row, so the count
        // is 2.
        PointsEnv.row(rv, 1).performLongClick();
        PointsEnv.pickItem(0);
        PointsEnv.row(rv, 0).performLongClick();
        PointsEnv.pickItem(1);
        confirm();
        assertEquals(2, PointsEnv.count(rv));

        add.findViewById(R.id.bt_save).performClick();
        // Saving finishes the screen only after the save completes, so the point can be read back
        // straight afterwards.
        TestEnv.waitFor(add::isFinishing);
        List<Point> saved = HomeTestSupport.groupPoints(main, tripGroup.getId());
        assertEquals(1, saved.size());
        Point p = saved.get(0);
        assertEquals("断桥残雪", p.getName());
        assertEquals("冬天来看雪", p.getRemark());
        assertEquals("杭州市", p.getCity());
        assertTrue(p.judgeIsOften() && p.judgeIsOpen());
        assertEquals(Integer.valueOf(1), p.getOpenType());
        // imageList is stored as a JSON array of strings; exactly one picture must survive the
        // removals above.
        assertEquals(1, new Gson().fromJson(p.getImageList(), String[].class).length);
        assertEquals("0", p.getCoverImage());
    }

    @Test
    public void addScreenWaitingForACityStopsWhenClosedAndShowsTheCityWhenItComes() throws Exception {
        Activity host = PointsEnv.host();
        TestEnv.login(host, "13960000803");
        PointsEnv.groups(host);
        // A first add screen is taken through setup and straight on to destroy; the wait then
        // requires that no live thread's class name starts with JiluAddPointActivity$, so any
        // waiting work must end when the screen closes.
        Robolectric.buildActivity(JiluAddPointActivity.class, new Intent(host, JiluAddPointActivity.class)).setup().pause().stop().destroy();
        TestEnv.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(JiluAddPointActivity.class.getName() + "$")));

        JiluAddPointActivity add = TestEnv.open(JiluAddPointActivity.class, new Intent(host, JiluAddPointActivity.class));
        // The static location fields are set only after the second screen is open; the screen must
        // pick them up, putting the street in the name and the address in the location.
        OneFragment.curStreet = "北山街";
        OneFragment.curAddress = "杭州市西湖区北山街1号";
        OneFragment.curCity = "杭州市";
        TestEnv.waitFor(() -> "北山街".equals(text(add, R.id.et_point_name)));
        assertEquals("杭州市西湖区北山街1号", text(add, R.id.tv_location));
    }

    @Test
    public void saveIsRefusedWithTheTaskDialogWhenNoSlotsRemain() throws Exception {
        Activity host = PointsEnv.host();
        User me = TestEnv.login(host, "13960000802");
        AddPointParam full = new AddPointParam();
        full.userId = me.getId();
        full.groupId = me.getUserConfig().getShakeGroupId();
        full.name = "旧位置";
        full.longitude = 120.1;
        full.latitude = 30.2;
        // Adds as many image-less points as the user's level allows, leaving no free slots.
        for (int i = 0; i < me.getUserLevel().getMaxPointNum(); i++) {
            BizCall.<String>call(l -> JiluBiz.addPoint(host, false, full, null, l));
        }

        JiluMainActivity main = HomeTestSupport.openMain("13960000802");
        // Once the main screen has loaded, the remaining-point count it keeps in a static field
        // must read 0.
        assertEquals(0, JiluMainActivity.userRemainPn);
        main.findViewById(R.id.fl_save_location).performClick();
        // With no slots left, the save-location button starts no screen and asks the question
        // below instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您的位置数量不够了，是否立即增加？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming the refusal opens a dialog that contains fl_video_task.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.fl_video_task));
    }
}
