/*
 * Gives the point tests their setup: building AddPointParam values, saving points through JiluBiz
 * and reading them back, and opening screens from the intents the app fires. add fills in the
 * login user and a group, writes one PNG per picture into the cache dir, saves, and then finds the
 * point again by name through getPointList3. Both add and groups read JiluSpUtils.getLoginUser, so
 * a user must be logged in before either is called. The remaining helpers drive RecyclerView rows,
 * Robolectric alert dialogs and the shadow package manager.
 */
package com.norlevo.jilu.func.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.biz.JiluBiz;
import com.norlevo.jilu.entity.Group;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.GetGroupListByUserIdParam;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the point screens: points made through JiluBiz as the app makes them, and the screens opened as the app opens them.
 */
public final class PointsEnv {
    /**
     * Every point built by param gets these coordinates.
     */
    public static final double LAT = 30.2741, LON = 120.1551;

    private PointsEnv() {
    }

    public static Activity host() {
        return TestEnv.open(Activity.class);
    }

    /** Loads the logged-in user's groups into the cache, as the main screen does on opening. */
    public static List<Group> groups(Activity a) {
        GetGroupListByUserIdParam p = new GetGroupListByUserIdParam();
        p.userId = JiluSpUtils.getLoginUser().getId();
        // BizCall.call is handed the listener-based JiluBiz request and returns its result as a
        // List<Group>.
        return BizCall.<List<Group>>call(l -> JiluBiz.getGroupListByUserId(a, false, p, l));
    }

    public static AddPointParam param(String name, int isOften, int openStatus) {
        AddPointParam p = new AddPointParam();
        p.name = name;
        // remark and address are both built from the name; for example, name X gives remark "备注X"
        // and an address ending in X.
        p.remark = "备注" + name;
        p.isOften = isOften;
        p.openStatus = openStatus;
        p.openType = 0;
        p.longitude = LON;
        p.latitude = LAT;
        p.province = "浙江省";
        p.city = "杭州市";
        p.district = "西湖区";
        p.street = "北山街";
        p.address = "浙江省杭州市西湖区北山街" + name;
        p.coverImage = "0";
        return p;
    }

    /** Saves a point of the logged-in user (first group unless set) with that many pictures, and returns it. */
    public static Point add(Activity a, AddPointParam p, int images) throws IOException {
        p.userId = JiluSpUtils.getLoginUser().getId();
        // Only a null groupId triggers the lookup, which takes the first group in the returned
        // list.
        if (p.groupId == null) {
            p.groupId = groups(a).get(0).getId();
        }
        Map<String, String> files = new LinkedHashMap<>();
        for (int i = 0; i < images; i++) {
            // Each picture gets its own colour: i = 0 gives 0x336699 and i = 1 gives 0x5386B9. The
            // keys 0.png, 1.png and so on keep insertion order in the LinkedHashMap, and images =
            // 0 leaves the map empty.
            files.put(i + ".png", png(a, 0x336699 + i * 0x202020).getPath());
        }
        BizCall.<String>call(l -> JiluBiz.addPoint(a, false, p, files, l));
        GetPointList3Param q = new GetPointList3Param();
        q.userId = p.userId;
        q.name = p.name;
        // The point is found again by user id and name alone.
        List<Point> found = BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(a, false, q, l));
        // The last match is returned, so when several points share a name the caller gets the one
        // listed last; an empty result throws IndexOutOfBoundsException.
        return found.get(found.size() - 1);
    }

    /** The point as the server holds it now, or null when gone. */
    public static Point get(Activity a, long id) {
        GetPointParam q = new GetPointParam();
        q.pointId = id;
        return BizCall.<Point>call(l -> JiluBiz.getPoint(a, false, q, l));
    }

    public static File png(Activity a, int rgb) throws IOException {
        // A 16x16 RGB image filled entirely with the one colour.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        // createTempFile picks a unique name in the activity's cache dir, so repeated calls never
        // overwrite an earlier picture.
        File f = File.createTempFile("img", ".png", a.getCacheDir());
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Opens the fragment in MyOneFragmentActivity, as the screens do, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openFragment(Class<T> cls, Serializable param) {
        Activity host = host();
        MyOneFragmentActivity.start(host, cls, param);
        // The unchecked cast relies on the fragment found in fl_container being of type cls.
        return (T) fragmentOf(shadowOf(host).getNextStartedActivity());
    }

    public static Fragment fragmentOf(Intent intent) {
        MyOneFragmentActivity act = TestEnv.open(MyOneFragmentActivity.class, intent);
        return act.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The row view at that position, scrolled to, once the list shows it. */
    public static View row(RecyclerView rv, int position) {
        // Scrolls only when the row isn't bound yet and the position is inside the adapter count;
        // for an out-of-range position no scroll happens, and the wait then depends on a holder
        // that cannot appear.
        if (rv.findViewHolderForAdapterPosition(position) == null && position < count(rv)) {
            rv.scrollToPosition(position);
        }
        TestEnv.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        // The holder is looked up again after the wait because it may only have been bound after
        // the scroll.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /** Picks an entry of the latest list dialog. */
    public static void pickItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    public static void confirm() {
        // Presses the positive button of the most recent alert dialog; it fails if no alert dialog
        // has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Registers a bare package, with no activities declared, under the given name in the shadow
     * package manager, so lookups by package name find it.
     */
    public static void installMapApp(Activity a, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(a.getPackageManager()).installPackage(info);
    }
}
