/*
 * Static helpers that build, show and return Android dialogs: pickerview time and option wheels,
 * AlertDialog confirm, single-button and list dialogs, a custom single-input dialog and a bottom
 * sheet. Each selectTime* method reads the TextView's current text through a SimpleDateFormat to
 * preselect a wheel position, then passes a year range to the matching showDateBottomDialog*
 * builder. On confirm it formats the chosen Date with the same pattern, writes it back into the
 * TextView and forwards the Date and string to SelectTimeListener. Button and item clicks reach
 * callers through the nested listener interfaces, each guarded by a null check, and no state is
 * kept between calls.
 */
package com.belrovio.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.belrovio.ui.R;
import com.belrovio.ui.widget.edittext.FilterEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields; every method builds a new dialog or picker on each call.
 */
public class DialogUtils {

    //选择时间 年月日
    public static void selectTimeYMD(Context context, final TextView tvTime, final SelectTimeListener listener) {
        // The range runs from five years before now to five years after, so with current year Y
        // the wheels span Y-5 to Y+5. The preselected value is the TextView's text parsed as
        // yyyy-MM-dd, or the current moment when the text is empty.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -5);
            endDate.add(Calendar.YEAR, 5);

            String defTime = tvTime.getText().toString();
            if (null != defTime && defTime.length() > 0) {
                // parse reads from the start of the text and ignores anything after the pattern.
                // Text the pattern cannot read from its start throws ParseException, which the
                // catch below turns into no picker at all.
                Date temp = sdf.parse(defTime);
                selectedDate.setTime(temp);
            }

            // The callback writes the formatted date back into tvTime, so the next call preselects
            // the last choice; the listener receives the Date and exactly that string.
            showDateBottomDialogYmd(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);

                    if (null != listener) {
                        listener.onSelectedTime(date, str);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, such as unparseable text, only prints the stack trace: no picker is
            // shown, and neither tvTime nor the listener is touched.
            e.printStackTrace();
        }
    }

    //选择时间 年月日
    public static void selectTimeYMDBigRange(Context context, final TextView tvTime, final SelectTimeListener listener) {
        // Same flow as selectTimeYMD with a listener, but the wheels span one hundred years on
        // each side of now instead of five.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -100);
            endDate.add(Calendar.YEAR, 100);

            String defTime = tvTime.getText().toString();
            if (null != defTime && defTime.length() > 0) {
                Date temp = sdf.parse(defTime);
                selectedDate.setTime(temp);
            }

            showDateBottomDialogYmd(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);

                    if (null != listener) {
                        listener.onSelectedTime(date, str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A variant without a listener that ignores tvTime's existing text and opens on the current
     * moment; a confirm only rewrites the text.
     */
    public static void selectTimeYMD(Context context, final TextView tvTime) {
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -5);
            endDate.add(Calendar.YEAR, 5);

            // Sets the same instant Calendar.getInstance() already held, so the wheels start at
            // now.
            Date temp = new Date(System.currentTimeMillis());
            selectedDate.setTime(temp);

            showDateBottomDialogYmd(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //选择时间 年月日时
    public static void selectTimeYMDH(Context context, final TextView tvTime, final SelectTimeListener listener) {
        // The text must carry the hour after the date; a date-only value left by selectTimeYMD
        // throws ParseException here, and no picker opens.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -5);
            endDate.add(Calendar.YEAR, 5);

            String defTime = tvTime.getText().toString();
            if (null != defTime && defTime.length() > 0) {
                Date temp = sdf.parse(defTime);
                selectedDate.setTime(temp);
            }

            showDateBottomDialogYmdh(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);

                    if (null != listener) {
                        listener.onSelectedTime(date, str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择时间 年月日时分.
     */
    public static void selectTimeYMDHM(Context context, final TextView tvTime, final SelectTimeListener listener) {
        // Minute-precision variant: the pattern adds :mm and the builder shows five wheels, so
        // existing text must include hours and minutes to parse.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -5);
            endDate.add(Calendar.YEAR, 5);

            String defTime = tvTime.getText().toString();
            if (null != defTime && defTime.length() > 0) {
                Date temp = sdf.parse(defTime);
                selectedDate.setTime(temp);
            }

            showDateBottomDialogYmdhm(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);

                    if (null != listener) {
                        listener.onSelectedTime(date, str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择年月日时分秒.
     */
    public static void selectTimeYMDHMS(Context context, final TextView tvTime, final SelectTimeListener listener) {
        // Second-precision variant with all six wheels; text missing the seconds part fails to
        // parse and the picker is skipped.
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar startDate = Calendar.getInstance();
            final Calendar selectedDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.add(Calendar.YEAR, -5);
            endDate.add(Calendar.YEAR, 5);

            String defTime = tvTime.getText().toString();
            if (null != defTime && defTime.length() > 0) {
                Date temp = sdf.parse(defTime);
                selectedDate.setTime(temp);
            }

            showDateBottomDialogYmdhms(context, selectedDate, startDate, endDate, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    String str = sdf.format(date);
                    tvTime.setText(str);

                    if (null != listener) {
                        listener.onSelectedTime(date, str);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //显示单个输入框dialog
    public static Dialog showSingleInputDialog(Activity activity, String title, String hint, final int etLength, final SingleInputDialogListener listener) {
        // The helper returns the dialog already shown, so the views below are found and filled
        // while it is on screen.
        final Dialog dialog = DialogHelper.showCustomDialog(activity, R.layout.dialog_single_input);

        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        final FilterEditText etInput = dialog.findViewById(R.id.et_input);

        tvTitle.setText(title);
        etInput.setHint(hint);
        // A length of zero or less leaves the input without a max-length filter.
        if(etLength > 0){
            etInput.setMaxLengthFilter(etLength);
        }

        // Neither button dismisses the dialog itself; the listener receives it and must close it,
        // and with a null listener both buttons do nothing.
        dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so it holds whatever the user typed, possibly an
                // empty string.
                String s = etInput.getText().toString();

                if (null != listener) {
                    listener.onConfirm(dialog, s);
                }
            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel(dialog);
                }
            }
        });

        return dialog;
    }

    //显示年月日dialog
    public static TimePickerView showDateBottomDialogYmd(Context context, Calendar selectedDate, Calendar startDate, Calendar endDate, TimePickerView.OnTimeSelectListener listener) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(context, listener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setCancelColor(context.getResources().getColor(R.color.primary))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();

        // The type array enables only the year, month and day wheels; labels are passed for all
        // six positions in that same order. The picker is returned already shown, so callers can
        // keep it or dismiss it.
        pvTime.show();

        return pvTime;
    }

    //显示年月日时dialog
    public static TimePickerView showDateBottomDialogYmdh(Context context, Calendar selectedDate, Calendar startDate, Calendar endDate, TimePickerView.OnTimeSelectListener listener) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(context, listener)
                .setType(new boolean[]{true, true, true, true, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setCancelColor(context.getResources().getColor(R.color.primary))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();

        // Same builder as the day picker except the fourth flag, so an hour wheel is added.
        pvTime.show();

        return pvTime;
    }

    //显示年月日时分dialog
    public static TimePickerView showDateBottomDialogYmdhm(Context context, Calendar selectedDate, Calendar startDate, Calendar endDate, TimePickerView.OnTimeSelectListener listener) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(context, listener)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setCancelColor(context.getResources().getColor(R.color.primary))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();

        // The fifth flag adds the minute wheel; seconds stay off.
        pvTime.show();

        return pvTime;
    }

    //显示年月日时分秒dialog
    public static TimePickerView showDateBottomDialogYmdhms(Context context, Calendar selectedDate, Calendar startDate, Calendar endDate, TimePickerView.OnTimeSelectListener listener) {
        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(context, listener)
                .setType(new boolean[]{true, true, true, true, true, true})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确认")//确认按钮文字
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setCancelColor(context.getResources().getColor(R.color.primary))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .build();

        // All six flags are true, so seconds can be selected too.
        pvTime.show();

        return pvTime;
    }

    //显示dialog
    public static AlertDialog showDialog(final Context context, String title, String msg, String confirmText, String cancelText, boolean cancelable, final DialogListener listener) {
        // Builder.show() creates and shows the dialog in one step. The standard buttons close it
        // after the click, and onCancel is reached only through the negative button, not by the
        // back key or an outside touch.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null != listener) {
                            listener.onConfirm(dialogInterface);
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null != listener) {
                            listener.onCancel(dialogInterface);
                        }
                    }
                }).setCancelable(cancelable).show();

        return dialog;
    }

    /**
     * 只显示一个按钮的 提示框
     */
    public static AlertDialog showDialogSingleButtonConfirm(final Context context, String msg, boolean cancelable, final DialogSingleListener listener){
        // Passes a null title and a fixed confirm text, unlike showDialogConfirmCancel, which
        // reads its texts from string resources.
        return showDialogSingleButton(context, null, msg, "确认", cancelable, listener);
    }

    /**
     * 只显示一个按钮的 提示框
     */
    public static AlertDialog showDialogSingleButton(final Context context, String title, String msg, String clickText, boolean cancelable, final DialogSingleListener listener){
        // Only a positive button is set, so the listener fires solely on that click; cancelling
        // with the back key gives no callback.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(clickText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null != listener) {
                            listener.onClick(dialogInterface);
                        }
                    }
                })
                .setCancelable(cancelable).show();

        return dialog;
    }

    public static AlertDialog showDialogConfirmCancel(Context context, String msg, final DialogListener listener) {
        // A two-button confirm dialog with resource texts, no title, and cancelable set to true.
        return showDialog(context, null, msg, context.getString(R.string.dialog_confirm), context.getString(R.string.dialog_cancel), true, listener);
    }


    //显示列表dialog
    public static AlertDialog showItemsDialog(final Context context, String[] items, final DialogItemsListener listener) {
        // i is the index of the tapped entry in items; a tap also closes the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null != listener) {
                            listener.onClick(dialogInterface, i);
                        }
                    }
                }).create();
        alertDialog.show();

        return alertDialog;
    }

    //显示底部滚动列表dialog
    public static void showBottomItemsDialog(final Context context, List<String> options1Items, int defSelectIndex, final OptionsPickerView.OnOptionsSelectListener listener) {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, listener)
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setCancelColor(context.getResources().getColor(R.color.primary))
                .setCancelText("取消")
                .setSubmitText("确认")
                .setSelectOptions(defSelectIndex)
                .build();
        // defSelectIndex was set on the builder before the list is supplied here, and the listener
        // later receives the chosen index into options1Items. Nothing is returned, so the caller
        // cannot dismiss the picker itself.
        pvOptions.setPicker(options1Items);//一级选择器
        pvOptions.show();
    }

    /**
     * 从底部弹出一个Dialog
     */
    public static Dialog showBottomSlideDialog(Activity activity, int resId, int dialogHeight) {
        // A Dialog styled by MUIActionSheetDialogStyle, filled with the inflated layout and
        // anchored to the bottom of its window before show().
        Dialog dialog = new Dialog(activity, R.style.MUIActionSheetDialogStyle);

        //填充对话框的布局
        View inflate = LayoutInflater.from(activity).inflate(resId, null);

        //将布局设置给Dialog
        dialog.setContentView(inflate);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        // The size is changed only after show(), once the window is on screen.
        dialog.show();//显示对话框

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
        lp2.height = dialogHeight; //高度为像素值，由调用方传入
        // Width is the default display's width in pixels, the same unit as the caller's height.
        lp2.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /**
     * Receives the chosen Date and the same value formatted with the picker's pattern, which is
     * the string already written to the TextView.
     */
    public interface SelectTimeListener {
        void onSelectedTime(Date date, String str);
    }

    /**
     * onConfirm and onCancel map to the positive and negative buttons of showDialog and
     * showDialogConfirmCancel.
     */
    public interface DialogListener {
        void onConfirm(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    /**
     * Called for the single button of showDialogSingleButton and showDialogSingleButtonConfirm.
     */
    public interface DialogSingleListener {
        void onClick(DialogInterface dialog);
    }

    /**
     * Both callbacks get the still-open input dialog; dismissing it is left to the implementer.
     */
    public interface SingleInputDialogListener {
        void onConfirm(Dialog dialog, String s);

        void onCancel(Dialog dialog);
    }

    /**
     * which is the tapped position in the items array given to showItemsDialog.
     */
    public interface DialogItemsListener {
        void onClick(DialogInterface dialog, int which);
    }
}
