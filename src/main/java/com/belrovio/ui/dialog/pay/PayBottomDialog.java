/*
 * Dialog with the action-sheet style that wraps a caller-built content view and routes clicks on
 * chosen child ids to one listener.
 */
package com.belrovio.ui.dialog.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belrovio.ui.R;

/**
 * Dialog at the bottom of the screen showing contentView; clicks on the given view ids go to
 * the listener.
 */
public class PayBottomDialog extends Dialog {

    private OnBottomItemClickListener listener;

    public PayBottomDialog(Activity activity, View contentView, int[] clickViewIds) {
        super(activity, R.style.MUIActionSheetDialogStyle);
        setContentView(contentView);
        // Each id must name a view inside contentView, because the found view is used directly.
        for (int id : clickViewIds) {
            contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it can be set after construction;
                    // clicks before that do nothing, and the dialog stays open unless the listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onBottomItemClick(PayBottomDialog.this, v);
                    }
                }
            });
        }
    }

    /**
     * Pins the window to the bottom at full width before showing; calling show() alone skips this
     * placement.
     */
    public void bottmShow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    public void setOnBottomItemClickListener(OnBottomItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomItemClickListener {
        void onBottomItemClick(PayBottomDialog dialog, View view);
    }
}
