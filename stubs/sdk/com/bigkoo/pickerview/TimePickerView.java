// Stands in for Android-PickerView's TimePickerView (3.x API): a plain dialog with a date (and hour) picker.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Builder b;

    private TimePickerView(Builder builder) {
        b = builder;
    }

    public void show() {
        Calendar picked = Calendar.getInstance();
        if (b.date != null) picked.setTime(b.date.getTime());
        // Seconds are always zeroed and no seconds column is ever shown, even when type asks for
        // one, while the library can show a seconds wheel.
        picked.set(Calendar.SECOND, 0);
        LinearLayout content = new LinearLayout(b.context);
        content.setOrientation(LinearLayout.VERTICAL);
        DatePicker datePicker = new DatePicker(b.context);
        if (b.start != null) datePicker.setMinDate(b.start.getTimeInMillis());
        if (b.end != null) datePicker.setMaxDate(b.end.getTimeInMillis());
        datePicker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        TimePicker timePicker = null;
        // Only type[3] is read here, so the date columns always show and type[0] to type[2],
        // type[4] and type[5] have no effect, while the library gives each column its own flag.
        if (b.type != null && b.type.length > 3 && b.type[3]) {
            timePicker = new TimePicker(b.context);
            timePicker.setIs24HourView(true);
            timePicker.setHour(picked.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(picked.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        final TimePicker finalTimePicker = timePicker;
        AlertDialog dialog = new AlertDialog.Builder(b.context)
                .setView(content)
                .setPositiveButton(b.submitText, (d, w) -> {
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    if (finalTimePicker != null) {
                        picked.set(Calendar.HOUR_OF_DAY, finalTimePicker.getHour());
                        picked.set(Calendar.MINUTE, finalTimePicker.getMinute());
                    }
                    b.listener.onTimeSelect(picked.getTime(), content);
                })
                .setNegativeButton(b.cancelText, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(b.submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type;
        private String cancelText;
        private String submitText;
        private int submitColor;
        private int cancelColor;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** year, month, day, hours, minutes, seconds; hours and minutes are picked together. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** The platform pickers show their own labels. */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
