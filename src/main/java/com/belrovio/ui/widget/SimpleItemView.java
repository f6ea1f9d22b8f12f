/*
 * Builds a settings-style row from XML attributes: a left icon and label, a right label or
 * editable field, an optional icon and arrow, and an optional divider underneath. The constructor
 * reads every styled attribute, recycles the array, inflates simple_item_view, applies the values
 * to its child views and then appends the row and the divider. The getters and setters afterwards
 * work on those same child views, which are created once in the constructor. The right side keeps
 * a TextView and an EditText together, and only one of them is visible at a time.
 */
package com.belrovio.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.ui.R;

public class SimpleItemView extends LinearLayout {

    /**构造函数*/
    public SimpleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation makes the optional divider stack below the row instead of beside
        // it.
        this.setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleItemViewAttrs);

        // Flags default to false and resource ids default to 0, so an attribute that is left out
        // hides the view or leaves its image as the layout set it.
        boolean leftIconShow = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_leftIconShow, false);
        int leftIcon = typedArray.getResourceId(R.styleable.SimpleItemViewAttrs_leftIcon, 0);
        boolean rightIconShow = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_rightIconShow, false);
        int rightIcon = typedArray.getResourceId(R.styleable.SimpleItemViewAttrs_rightIcon, 0);
        boolean arrowShow = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_arrowShow, false);
        int arrow = typedArray.getResourceId(R.styleable.SimpleItemViewAttrs_arrow, 0);
        boolean dividerShow = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_dividerShow, false);

        String leftText = typedArray.getString(R.styleable.SimpleItemViewAttrs_leftText);
        // getDimension returns pixels already converted from the XML unit, which is why the sizes
        // are later applied with COMPLEX_UNIT_PX; 0 acts as "not set".
        float leftTextSize = typedArray.getDimension(R.styleable.SimpleItemViewAttrs_leftTextSize, 0);
        // A color of 0 counts as "not set", so a fully transparent color given in XML is not
        // applied.
        int leftTextColor = typedArray.getColor(R.styleable.SimpleItemViewAttrs_leftTextColor, 0);
        boolean leftTextBold = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_leftTextBold, false);
        String rightText = typedArray.getString(R.styleable.SimpleItemViewAttrs_rightText);
        float rightTextSize = typedArray.getDimension(R.styleable.SimpleItemViewAttrs_rightTextSize, 0);
        int rightTextColor = typedArray.getColor(R.styleable.SimpleItemViewAttrs_rightTextColor, 0);
        boolean rightTextBold = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_rightTextBold, false);

        boolean rightTextEditable = typedArray.getBoolean(R.styleable.SimpleItemViewAttrs_rightTextEditable, false);
        float etLeftMargin = typedArray.getDimension(R.styleable.SimpleItemViewAttrs_etLeftMargin, 0);
        String etHint = typedArray.getString(R.styleable.SimpleItemViewAttrs_etHint);
        // The array is recycled only after the last read, because reading from a recycled
        // TypedArray is not allowed.
        typedArray.recycle();

        // Inflating with a null parent drops the root's layout_ attributes, so addView below gives
        // the row LinearLayout's default parameters.
        View itemView = View.inflate(getContext(), R.layout.simple_item_view, null);
        tvLeft = itemView.findViewById(R.id.tv_left);
        tvRight = itemView.findViewById(R.id.tv_right);
        etRight = itemView.findViewById(R.id.et_right);
        ivLeft = itemView.findViewById(R.id.iv_left);
        ivRight = itemView.findViewById(R.id.iv_right);
        ivArrow = itemView.findViewById(R.id.iv_arrow);

        // The show flag and the icon are handled separately, so an icon can be loaded while hidden
        // and appear later if the view is made visible.
        if (leftIconShow) {
            ivLeft.setVisibility(View.VISIBLE);
        } else {
            ivLeft.setVisibility(View.GONE);
        }
        if (leftIcon != 0) {
            ivLeft.setImageResource(leftIcon);
        }

        if (rightIconShow) {
            ivRight.setVisibility(View.VISIBLE);
        } else {
            ivRight.setVisibility(View.GONE);
        }
        if (rightIcon != 0) {
            ivRight.setImageResource(rightIcon);
        }

        if (arrowShow) {
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setVisibility(View.GONE);
        }
        if (arrow != 0) {
            ivArrow.setImageResource(arrow);
        }

        tvLeft.setText(leftText);
        if (leftTextSize != 0) {
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        if (leftTextColor != 0) {
            tvLeft.setTextColor(leftTextColor);
        }
        if(leftTextBold){
            tvLeft.getPaint().setFakeBoldText(true);
        }

        // Both right views get the same text, size, color and bold setting, so switching the
        // editable mode shows consistent content.
        tvRight.setText(rightText);
        etRight.setText(rightText);
        if (rightTextSize != 0) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
            etRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
        if (rightTextColor != 0) {
            tvRight.setTextColor(rightTextColor);
            etRight.setTextColor(rightTextColor);
        }
        if(rightTextBold){
            tvRight.getPaint().setFakeBoldText(true);
            etRight.getPaint().setFakeBoldText(true);
        }

        // Exactly one of the two right views is visible; rightTextEditable repeats this same
        // switch at runtime.
        if (rightTextEditable) {
            tvRight.setVisibility(GONE);
            etRight.setVisibility(VISIBLE);
        } else {
            tvRight.setVisibility(VISIBLE);
            etRight.setVisibility(GONE);
        }
        if(etLeftMargin !=0){
            // The cast requires et_right's parent in simple_item_view to be a RelativeLayout; the
            // float margin is truncated, for example 12.7px becomes 12.
            RelativeLayout.LayoutParams etRightLp = (RelativeLayout.LayoutParams) etRight.getLayoutParams();
            etRightLp.leftMargin = (int)etLeftMargin;
            etRight.setLayoutParams(etRightLp);
        }
        // A missing etHint attribute gives null here, which leaves the field with no hint.
        etRight.setHint(etHint);
        addView(itemView);

        // The divider is added after the row, so it always sits below it.
        if (dividerShow) {
            View viewDivider = View.inflate(getContext(), R.layout.simple_divider, null);
            // The divider spans the full width at the height of simple_divider_height.
            viewDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelOffset(R.dimen.simple_divider_height)));
            addView(viewDivider);
        }
    }

    /**
     * Converts density-independent pixels to pixels and truncates; for example, 16dp at density
     * 2.0 gives 32.
     */
    private int dp2px(float dpVal){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getContext().getResources().getDisplayMetrics());
    }
    private int sp2px(float spVal){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getContext().getResources().getDisplayMetrics());
    }

    /**
     * These views are assigned once in the constructor and are never null afterwards, as long as
     * the layout contains each id.
     */
    private TextView tvLeft;
    private TextView tvRight;
    private EditText etRight;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivArrow;

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public EditText getEtRight() {
        return etRight;
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

    public ImageView getIvArrow() {
        return ivArrow;
    }

    public void setLeftText(String text){
        tvLeft.setText(text);
    }
    public void setRightText(String text){
        tvRight.setText(text);
        etRight.setText(text);
    }
    public String getLeftText() {
        return tvLeft.getText().toString();
    }

    /**
     * The editable field is read first and the label is the fallback; if a user clears the field,
     * the label's last set text is returned instead of an empty string.
     */
    public String getRightText() {
        String rightText = etRight.getText().toString();
        if(rightText == null || rightText.length() == 0){
            rightText = tvRight.getText().toString();
        }
        return rightText;
    }

    /**
     * Only visibility changes here; text typed into the field is not copied to the label.
     */
    public void rightTextEditable(boolean editable){
        if (editable) {
            tvRight.setVisibility(GONE);
            etRight.setVisibility(VISIBLE);
        } else {
            tvRight.setVisibility(VISIBLE);
            etRight.setVisibility(GONE);
        }
    }
}
