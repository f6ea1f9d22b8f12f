/*
 * Smoke-tests several screens and library widgets under Robolectric. Each test opens real
 * activities, dialogs or views through TestEnv, then drives them with clicks, typed text or raw
 * touch events. Results are checked through toasts, view text, scroll offset or a recorded
 * callback value. Only the goods test starts the stub server, because its fragment fills its list
 * asynchronously and the test polls until the rows appear.
 */
package com.norlevo.jilu.func.other;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.ui.dialog.pay.PayDialogHelper;
import com.belrovio.ui.widget.CommonTitleView;
import com.belrovio.ui.widget.SimpleItemView;
import com.belrovio.ui.widget.scrollview.NestedRvScrollView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.main.FiveFragment;
import com.norlevo.jilu.func.point.PointsEnv;
import com.norlevo.jilu.func.office.PdfShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {

    @Test
    public void screensWorkWhenStarted() {
        OtherSettingActivity setting = TestEnv.open(OtherSettingActivity.class);
        setting.findViewById(R.id.rl_test2).performClick();
        TextView tvTest = setting.findViewById(R.id.tv_test);
        // The result text arrives asynchronously, so the test polls until the view shows it
        // instead of reading it right after the click.
        TestEnv.waitFor(() -> "get model".contentEquals(tvTest.getText()));

        assertNotNull(TestEnv.open(MtActivity.class));

        // A plain AppCompatActivity is enough as host; it supplies the fragment manager the dialog
        // fragment needs.
        AppCompatActivity host = TestEnv.open(AppCompatActivity.class);
        OneDialogFragment df = OneDialogFragment.newInstance();
        df.show(host.getSupportFragmentManager(), "one");
        // show() only commits a transaction; executing pending transactions creates the dialog, so
        // getDialog() is non-null when the input field is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) df.getDialog().findViewById(R.id.et_input)).setText("abc");
        df.getDialog().findViewById(R.id.btn_test).performClick();
        // The toast joins a fixed prefix with the typed text, so typing "abc" yields "text=abc".
        assertEquals("text=abc", ShadowToast.getTextOfLatestToast());

        // Title and file path travel as intent extras; the assertion below checks that the title
        // extra reaches the title bar.
        Intent pdf = new Intent(host, PdfShowActivity.class).putExtra("title", "说明书").putExtra("filePath", "a.pdf");
        PdfShowActivity show = TestEnv.open(PdfShowActivity.class, pdf);
        assertEquals("说明书", ((CommonTitleView) show.findViewById(R.id.ctv)).getTv_title().getText().toString());
    }

    /**
     * Pinning xhdpi fixes the density for the sp conversion below: at density 2.0 and the default
     * font scale, 14sp becomes 28 px.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void libraryHelpersWorkWhenUsed() {
        AppCompatActivity host = TestEnv.open(AppCompatActivity.class);
        // A one-element array lets the lambda record the reported pay type; -1 means no callback
        // has run.
        int[] paid = {-1};
        PayDialogHelper pay = new PayDialogHelper(host, -1, "会员", "¥9.90", type -> paid[0] = type);
        pay.showPayDialog().findViewById(R.id.ll_pay_ali).performClick();
        // The first dialog is dismissed with back after its first option was tapped, so the second
        // showPayDialog() starts fresh; the test expects the confirm to report the other type, not
        // the one tapped in the dismissed dialog.
        ShadowDialog.getLatestDialog().onBackPressed();
        pay.showPayDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(PayDialogHelper.PAY_TYPE_WECHAT, paid[0]);

        // Building the view from an attribute set makes it parse leftText and leftTextSize the
        // same way it would from layout XML.
        SimpleItemView item = new SimpleItemView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "昵称").addAttribute(R.attr.leftTextSize, "14sp").build());
        TextView left = item.findViewById(R.id.tv_left);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, host.getResources().getDisplayMetrics()),
                left.getTextSize(), 0.01f);

        // The 2000 px child inside an 800 px tall viewport leaves room to scroll.
        NestedRvScrollView scroll = new NestedRvScrollView(host);
        View content = new View(host);
        content.setClickable(true);
        content.setMinimumHeight(2000);
        scroll.addView(content);
        scroll.handleEvent(500, new RecyclerView(host));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 800);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=600 and then moves to 500 and 400, 200 px upward in all, while
        // the test expects a scroll offset of 100.
        for (int y : new int[]{600, 500, 400}) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 600 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(100, scroll.getScrollY());
    }

    @Test
    public void goodsPageWorksWhenStarted() throws Exception {
        // Starts the stub server that the fragment loads its goods from.
        TestEnv.server();
        View page = PointsEnv.openFragment(FiveFragment.class, null).getView();
        // page.findViewById is repeated on every poll because the list view may not exist yet when
        // polling starts.
        TestEnv.waitFor(() -> page.findViewById(R.id.rv_goods) != null
                && ((RecyclerView) page.findViewById(R.id.rv_goods)).getChildCount() == 3);
        RecyclerView goods = page.findViewById(R.id.rv_goods);
        // Checks the price text in the second of the three rows.
        assertEquals("券后 ¥19.1", ((TextView) goods.getChildAt(1).findViewById(R.id.tv_ad_last_price)).getText().toString());
    }
}
