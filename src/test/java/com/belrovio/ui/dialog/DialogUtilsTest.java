/*
 * Robolectric tests of DialogUtils. Each test opens a dialog on a plain activity, acts on it
 * through shadows or the dialog's own views, and checks what the listener received. result is a
 * one-slot array, so the lambdas and anonymous listeners can write the outcome the assertions
 * read. The cases cover item lists, confirm/cancel, single-line input with a length limit, number
 * and date pickers, and a bottom-anchored dialog.
 */
package com.belrovio.ui.dialog;

import com.norlevo.jilu.TestEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrovio.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private Activity activity;
    /**
     * A final array holder, because lambdas cannot assign a local variable.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        activity = TestEnv.open(Activity.class);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers may post work to the main looper; idling runs that work before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void itemsAndConfirmDialogsReportTheChoice() {
        DialogUtils.showItemsDialog(activity, new String[]{"置顶", "编辑", "删除"}, (d, which) -> result[0] = "item" + which);
        // Items are 0-based, so the third entry reports "item2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("item2", result[0]);

        AlertDialog confirm = DialogUtils.showDialogConfirmCancel(activity, "确定退出？", new DialogUtils.DialogListener() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                result[0] = "confirm";
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                result[0] = "cancel";
            }
        });
        assertEquals("确认", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("confirm", result[0]);
    }

    @Test
    public void singleInputKeepsToItsLength() {
        Dialog dialog = DialogUtils.showSingleInputDialog(activity, "评论", "说点什么", 5, new DialogUtils.SingleInputDialogListener() {
            @Override
            public void onConfirm(Dialog dialog, String s) {
                result[0] = s;
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
        assertEquals("评论", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("一二三四五六七");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("一二三四五", result[0]);
    }

    @Test
    public void pickersHandBackThePick() {
        DialogUtils.showBottomItemsDialog(activity, Arrays.asList("家", "公司", "学校"), 0, (o1, o2, o3, v) -> result[0] = "option" + o1);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(options).getView()).setValue(2);
        click(options, AlertDialog.BUTTON_POSITIVE);
        assertEquals("option2", result[0]);

        TextView tvBirthday = new TextView(activity);
        tvBirthday.setText("2000-01-02");
        DialogUtils.selectTimeYMDBigRange(activity, tvBirthday, (date, str) -> result[0] = str);
        AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) ((ViewGroup) shadowOf(date).getView()).getChildAt(0);
        // The picker starts from the date in the TextView, so its year is 2000.
        assertEquals(2000, picker.getYear());
        // DatePicker months count from 0, so month 4 is May. The result reads 1990-05-06 and is
        // written both to the TextView and to the listener.
        picker.updateDate(1990, 4, 6);
        click(date, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1990-05-06", tvBirthday.getText().toString());
        assertEquals("1990-05-06", result[0]);
    }

    @Test
    public void bottomSlideDialogSitsAtTheBottom() {
        Dialog dialog = DialogUtils.showBottomSlideDialog(activity, R.layout.mui_dialog_navigation_choose, 300);
        assertTrue(dialog.isShowing());
        // 300 is passed as the height, and the window keeps it as its layout height.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(300, dialog.getWindow().getAttributes().height);
    }
}
