/*
 * EditText with a helper that caps the input length.
 */
package com.belrovio.ui.widget.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText whose input can be limited in length. */
public class FilterEditText extends EditText {

    public FilterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLengthFilter(int maxLength) {
        // setFilters replaces the whole filter array, so any earlier filters, such as one from a
        // maxLength attribute, are dropped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
