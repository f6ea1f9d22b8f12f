/*
 * Exercises JiluBiz calls end to end against the server that TestEnv.server() starts before each
 * test, with a fresh login screen as the calling context. BizCall.call turns a listener-taking
 * call into a returned value, so one test can chain the add, search, update, fetch and delete of a
 * single point. Each photo is a file whose bytes are its own name, so a downloaded image can be
 * matched to the upload it came from.
 */
package com.norlevo.jilu.biz;

import android.app.Activity;
import android.os.Looper;

import com.belrovio.net.http.BizListener;
import com.google.gson.Gson;
import com.norlevo.jilu.BizCall;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.entity.Point;
import com.norlevo.jilu.entity.User;
import com.norlevo.jilu.func.login.JiluLoginActivity;
import com.norlevo.jilu.model.AddPointLikeNumParam;
import com.norlevo.jilu.model.AddPointParam;
import com.norlevo.jilu.model.CommonResp;
import com.norlevo.jilu.model.DeletePointParam;
import com.norlevo.jilu.model.GetPointList3Param;
import com.norlevo.jilu.model.GetPointParam;
import com.norlevo.jilu.model.UpdatePointParam;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JiluBizTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        activity = TestEnv.open(JiluLoginActivity.class);
    }

    /**
     * The LinkedHashMap keeps the names in argument order, which is the upload order that the
     * cover index and the stored image list are checked against.
     */
    private Map<String, String> photos(String... names) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : names) {
            File f = new File(activity.getCacheDir(), name);
            Files.write(f.toPath(), name.getBytes());
            map.put(name, f.getAbsolutePath());
        }
        return map;
    }

    /**
     * Parses the point's image list, which is held as a JSON string array.
     */
    private String[] images(Point p) {
        return new Gson().fromJson(p.getImageList(), String[].class);
    }

    private byte[] download(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void pointPhotosKeepUploadOrderCoverAndDeletes() throws Exception {
        User user = TestEnv.login(activity, "13900000031");
        // Loads the init config first so that JiluSpUtils holds the server's image prefix, which
        // the download of the added photo below is built on.
        fetchInitConfig();
        AddPointParam add = new AddPointParam();
        add.userId = user.getId();
        add.groupId = user.getUserConfig().getShakeGroupId();
        add.name = "湖边";
        add.longitude = 116.3;
        add.latitude = 39.9;
        // The cover is a zero-based index into the uploaded files, so "1" picks b.jpg, as the
        // cover download below confirms.
        add.coverImage = "1";
        Map<String, String> files = photos("a.jpg", "b.jpg");
        BizCall.<String>call(l -> JiluBiz.addPoint(activity, false, add, files, l));

        GetPointList3Param byName = new GetPointList3Param();
        byName.userId = user.getId();
        byName.name = "湖";
        Point p = BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(activity, false, byName, l)).get(0);
        String[] stored = images(p);
        assertEquals(2, stored.length);
        assertArrayEquals("b.jpg".getBytes(), download(JiluBiz.getPointCoverUrl(p)));

        UpdatePointParam update = new UpdatePointParam();
        update.pointId = p.getId();
        update.userId = user.getId();
        // Deletes the image stored for a.jpg; the new c.jpg is then expected right after the kept
        // b.jpg image.
        update.deleteImageList = new Gson().toJson(Arrays.asList(stored[0]));
        update.coverImage = "0";
        Map<String, String> more = photos("c.jpg");
        BizCall.<String>call(l -> JiluBiz.updatePoint(activity, false, update, more, l));
        GetPointParam get = new GetPointParam();
        get.pointId = p.getId();
        Point updated = BizCall.<Point>call(l -> JiluBiz.getPoint(activity, false, get, l));
        // After the update the kept image comes first and the new upload follows it. The name
        // survives because the update left it unset.
        assertEquals(Arrays.asList(stored[1]), Arrays.asList(images(updated)).subList(0, 1));
        assertArrayEquals("c.jpg".getBytes(), download(JiluSpUtils.getImgPrefix() + images(updated)[1]));
        assertEquals("湖边", updated.getName());

        DeletePointParam delete = new DeletePointParam();
        delete.pointId = p.getId();
        BizCall.<String>call(l -> JiluBiz.deletePoint(activity, false, delete, l));
        assertTrue(BizCall.<List<Point>>call(l -> JiluBiz.getPointList3(activity, false, byName, l)).isEmpty());
    }

    @Test
    public void businessFailureReachesOnBusinessFailOnTheMainThread() {
        AtomicReference<Thread> failThread = new AtomicReference<>();
        AtomicReference<String> success = new AtomicReference<>();
        AddPointLikeNumParam param = new AddPointLikeNumParam();
        // The test creates no point with this id, so the server answers with a business failure
        // rather than a point.
        param.pointId = 987654321L;
        param.likeStatus = 1;
        JiluBiz.addPointLikeNum(activity, false, param, new BizListener<CommonResp<Point>>() {
            @Override
            public void onBusinessSuccess(CommonResp<Point> body) {
                success.set("called");
            }

            @Override
            public void onBusinessFail(int code, String msg) {
                failThread.set(Thread.currentThread());
            }
        });
        // The listener is called asynchronously, so the test waits before checking which thread
        // ran it and that success never fired.
        TestEnv.waitFor(() -> failThread.get() != null);
        assertSame(Looper.getMainLooper().getThread(), failThread.get());
        assertNull(success.get());
    }

    @Test
    public void initConfigFromTheServerReplacesTheDefaults() {
        fetchInitConfig();
        JiluInitConfig stored = JiluSpUtils.getInitConfig();
        // The stored config comes from the server: its image prefix lies under the app's base URL,
        // and its open types replace the built-in ones, with key 0 now reading 风景.
        assertTrue(stored.imgPrefix.startsWith(com.norlevo.jilu.app.Global.BASE_URL));
        assertEquals("风景", JiluSpUtils.getOpenTypeByKey(0).value);
        assertTrue(stored.findList.size() > 0);
    }

    /**
     * Blocks until the server's config arrives. onFail does nothing, so a failed fetch leaves
     * waitFor waiting for a success that never comes.
     */
    private void fetchInitConfig() {
        AtomicReference<JiluInitConfig> got = new AtomicReference<>();
        JiluBiz.getInitConfig(activity, new JiluBiz.GetInitConfigListener() {
            @Override
            public void onFail(String msg) {
            }

            @Override
            public void onSuccess(JiluInitConfig config) {
                got.set(config);
            }
        });
        TestEnv.waitFor(() -> got.get() != null);
    }
}
