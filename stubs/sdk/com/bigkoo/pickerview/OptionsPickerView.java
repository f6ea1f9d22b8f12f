// Stands in for Android-PickerView's OptionsPickerView (3.x API): a plain dialog with one list of options.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

public class OptionsPickerView {

    private final Builder b;
    private List<String> items;

    private OptionsPickerView(Builder builder) {
        b = builder;
    }

    public void setPicker(List<String> options1Items) {
        items = options1Items;
    }

    public void show() {
        NumberPicker picker = new NumberPicker(b.context);
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setValue(Math.min(b.selectOption, items.size() - 1));
        picker.setWrapSelectorWheel(false);
        // Passes 0 for the second and third options and the NumberPicker as the view, since only
        // one column exists here, while the library's picker can hold three linked columns.
        AlertDialog dialog = new AlertDialog.Builder(b.context)
                .setView(picker)
                .setPositiveButton(b.submitText, (d, w) -> b.listener.onOptionsSelect(picker.getValue(), 0, 0, picker))
                .setNegativeButton(b.cancelText, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(b.submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(b.cancelColor);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String cancelText;
        private String submitText;
        private int submitColor;
        private int cancelColor;
        private int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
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

        public Builder setSelectOptions(int option1) {
            selectOption = option1;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
