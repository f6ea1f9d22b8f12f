package com.norlevo.jilu.func.other;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovio.ui.widget.CommonTitleView;
import com.norlevo.jilu.R;
import com.norlevo.jilu.TestEnv;
import com.norlevo.jilu.func.office.PdfShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        TestEnv.waitFor(() -> "get model".contentEquals(tvTest.getText()));

        assertNotNull(TestEnv.open(MtActivity.class));

        AppCompatActivity host = TestEnv.open(AppCompatActivity.class);
        OneDialogFragment df = OneDialogFragment.newInstance();
        df.show(host.getSupportFragmentManager(), "one");
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) df.getDialog().findViewById(R.id.et_input)).setText("abc");
        df.getDialog().findViewById(R.id.btn_test).performClick();
        assertEquals("text=abc", ShadowToast.getTextOfLatestToast());

        Intent pdf = new Intent(host, PdfShowActivity.class).putExtra("title", "说明书").putExtra("filePath", "a.pdf");
        PdfShowActivity show = TestEnv.open(PdfShowActivity.class, pdf);
        assertEquals("说明书", ((CommonTitleView) show.findViewById(R.id.ctv)).getTv_title().getText().toString());
    }
}
