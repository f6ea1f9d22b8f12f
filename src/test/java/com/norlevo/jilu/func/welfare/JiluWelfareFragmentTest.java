/*
 * Follows the welfare shopping flow end to end through Robolectric. After a login, the main screen
 * shows the welfare button once the init config says welfare is "yes", and the button opens a
 * goods list. A goods item then opens its detail, and the detail's pages and buy button start the
 * video player, the image viewer and a VIEW intent to the backend. The second test builds a Goods
 * by hand, with a video and an empty image list, and checks the detail alone. The helper next
 * opens the activity just started, and page finds a ViewPager page by whether its play icon shows.
 */
package com.norlevo.jilu.func.welfare;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.base.MyOneFragmentActivity;
import com.norlevo.jilu.entity.Goods;
import com.norlevo.jilu.func.goods.JiluGoodsDetailActivity;
import com.norlevo.jilu.func.main.JiluMainActivity;
import com.norlevo.jilu.func.main.JiluPlayVideoActivity;
import com.norlevo.jilu.func.point.JiluImagesDetailActivity;
import com.norlevo.jilu.utils.JiluSpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JiluWelfareFragmentTest {

    /**
     * The backend base URL, which the buy link must start with.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestEnv.server().baseUrl();
        // Robolectric reports permissions as denied unless they are granted, so both location
        // permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @Test
    public void goodsByTypeThenDetailVideoPicturesAndBuy() throws Exception {
        Activity host = TestEnv.open(Activity.class);
        TestEnv.login(host, "13911000001");
        // This first main screen is opened only so that the init config can load. The wait below
        // polls the saved config until welfare is "yes".
        TestEnv.open(JiluMainActivity.class);
        TestEnv.waitFor(() -> "yes".equals(JiluSpUtils.getInitConfig().welfare));
        // A second main screen is opened after the flag is set, and it is this one whose welfare
        // button must be visible.
        JiluMainActivity main = TestEnv.open(JiluMainActivity.class);
        View welfare = main.findViewById(R.id.btn_welfare);
        assertEquals(View.VISIBLE, welfare.getVisibility());
        welfare.performClick();

        Activity list = next(MyOneFragmentActivity.class, main);
        LinearLayout content = list.findViewById(R.id.ll_content);
        TestEnv.waitFor(() -> content.getChildCount() == 1);
        assertEquals("精选好物", ((TextView) content.findViewById(R.id.tv_type)).getText().toString());
        RecyclerView goods = content.findViewById(R.id.rv_goods);
        // Three goods are expected: the second shows its price after the coupon, and the third is
        // the one opened.
        TestEnv.waitFor(() -> goods.getChildCount() == 3);
        assertEquals("券后 ¥19.1", ((TextView) goods.getChildAt(1).findViewById(R.id.tv_ad_last_price)).getText().toString());
        goods.getChildAt(2).performClick();

        Activity detail = next(JiluGoodsDetailActivity.class, list);
        assertEquals("户外保温杯", ((TextView) detail.findViewById(R.id.tv_ad_name)).getText().toString());
        ViewPager vp = detail.findViewById(R.id.vp_content);
        // One video page and one image page are expected, and the counter starts at 1/2.
        TestEnv.waitFor(() -> vp.getChildCount() == 2);
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.tv_vp_num)).getText().toString());
        page(vp, true).performClick();

        JiluPlayVideoActivity player = next(JiluPlayVideoActivity.class, detail);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        // The video address is the image prefix plus the goods' video file name.
        assertEquals(JiluSpUtils.getImgPrefix() + "goods_3.mp4", video.getVideoURIString());
        View thumb = player.findViewById(R.id.iv_thumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // Calling the prepared listener by hand marks the player as ready, which must hide the
        // thumbnail.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, thumb.getVisibility());

        // The image page opens the image viewer with its single image at position 0.
        page(vp, false).performClick();
        Intent images = shadowOf(detail).getNextStartedActivity();
        assertEquals(JiluImagesDetailActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(Arrays.asList(JiluSpUtils.getImgPrefix() + "goods_1.png"), images.getStringArrayListExtra("images"));
        assertEquals(0, images.getIntExtra("position", -1));

        detail.findViewById(R.id.btn_buy).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString().startsWith(base));
    }

    @Test
    public void detailOfAVideoWithoutImages() {
        Goods goods = new Goods();
        goods.setName("户外保温杯");
        goods.setVideo("goods_3.mp4");
        // An empty JSON list, so the detail is expected to hold only the video page.
        goods.setImageList("[]");
        goods.setPrice(49.0);
        goods.setTicketPrice(29.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiluGoodsDetailActivity.class).putExtra("goods", goods);
        ViewPager vp = TestEnv.open(JiluGoodsDetailActivity.class, intent).findViewById(R.id.vp_content);
        TestEnv.waitFor(() -> vp.getChildCount() == 1);
        assertEquals(View.VISIBLE, page(vp, true).findViewById(R.id.iv_play).getVisibility());
    }

    /**
     * Searches the pages instead of indexing them, because ViewPager does not promise that child
     * order matches page order. A page counts as a video page when its play icon is visible, and
     * finding no match fails the test.
     */
    private static View page(ViewPager vp, boolean video) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            if ((page.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE) == video) {
                return page;
            }
        }
        throw new AssertionError("no page");
    }

    /**
     * Consumes the next started intent, checks that it targets cls, and opens that activity with
     * it through TestEnv.
     */
    private static <T extends Activity> T next(Class<T> cls, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return TestEnv.open(cls, intent);
    }
}
