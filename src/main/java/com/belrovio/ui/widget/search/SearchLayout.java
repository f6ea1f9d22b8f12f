/*
 * Builds a single-line EditText in code and adds it full width. Two events go to the one
 * SearchLayoutListener: every text change, with the whole current text, and the keyboard's search
 * action, with the text at that moment. Both paths check the listener for null, so events that
 * happen before setListener are dropped. etSearch is public, so callers can read or change the
 * text directly; setting text also goes through onTextChanged.
 */
package com.belrovio.ui.widget.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search box: reports each edit and the keyboard's search action.
 */
public class SearchLayout extends LinearLayout {

    public EditText etSearch;
    private SearchLayoutListener listener;

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        etSearch = new EditText(context);
        etSearch.setHint("搜索");
        etSearch.setSingleLine(true);
        // Asks the keyboard for a search key; the editor-action listener below checks for this
        // same action id.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(etSearch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, or when there is no listener, lets the
                // EditText do its default handling; returning true consumes the search action.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || listener == null) {
                    return false;
                }
                listener.onSearchClick(etSearch.getText().toString());
                return true;
            }
        });
    }

    public void setListener(SearchLayoutListener listener) {
        this.listener = listener;
    }

    public interface SearchLayoutListener {
        void onTextChanged(String searchStr);

        void onSearchClick(String searchStr);
    }
}
