/*
 * Compound title bar inflated from a layout, where one private show method sets the title and
 * shows each optional part only when it gets a listener. Every public show form is a fixed choice
 * of which parts receive listeners, so each call fully resets the bar. The constructor starts with
 * every optional part hidden and takes the primary colour as background when none was given.
 */
package com.belrovio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.ui.R;

/**
 * Title bar: left back image, centred title, right image or right text; each show* form picks
 * which parts are shown and wires their listeners.
 */
public class CommonTitleView extends RelativeLayout {

    private final ImageView iv_left;
    private final TextView tv_title;
    private final ImageView iv_right;
    private final TextView tv_right;

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.commonui_title_view, this);
        // A background set in XML is kept; only a view without one gets the primary colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.primary));
        }
        iv_left = findViewById(R.id.iv_left);
        tv_title = findViewById(R.id.tv_title);
        iv_right = findViewById(R.id.iv_right);
        tv_right = findViewById(R.id.tv_right);
        // Starts with no title text and all three optional parts hidden.
        show(null, null, null, null);
    }

    /**
     * A null listener both hides the part and clears its click handler; the public forms never
     * show the right image and the right text together.
     */
    private void show(OnClickListener left, OnClickListener rightImg, OnClickListener rightTxt, String title) {
        tv_title.setText(title);
        iv_left.setVisibility(left != null ? View.VISIBLE : View.GONE);
        iv_left.setOnClickListener(left);
        iv_right.setVisibility(rightImg != null ? View.VISIBLE : View.GONE);
        iv_right.setOnClickListener(rightImg);
        tv_right.setVisibility(rightTxt != null ? View.VISIBLE : View.GONE);
        tv_right.setOnClickListener(rightTxt);
    }

    public void showTitle(String title) {
        show(null, null, null, title);
    }

    public void showLeftImgAndTitle(OnClickListener left, String title) {
        show(left, null, null, title);
    }

    public void showRightImgAndTitle(OnClickListener right, String title) {
        show(null, right, null, title);
    }

    public void showLeftImgRightImgAndTitle(OnClickListener left, OnClickListener right, String title) {
        show(left, right, null, title);
    }

    public void showLeftImgRightTxtAndTitle(OnClickListener left, OnClickListener right, String title) {
        show(left, null, right, title);
    }

    /**
     * The getters let callers restyle parts directly, but a later show call resets their
     * visibility and listeners.
     */
    public TextView getTv_right() {
        return tv_right;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public ImageView getIv_right() {
        return iv_right;
    }
}
