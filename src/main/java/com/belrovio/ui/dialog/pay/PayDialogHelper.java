/*
 * Shows a bottom payment sheet with a product's logo, name and price and lets the user pick one of
 * two pay types before confirming. showPayDialog inflates the layout, wraps it in a
 * PayBottomDialog and routes four clickable views through one listener. That listener swaps the
 * selection icons, tracks the choice in payType and passes it to the Listener on confirm. The
 * constructor fixes the product data, so one helper can show the sheet several times.
 */
package com.belrovio.ui.dialog.pay;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrovio.ui.R;

public class PayDialogHelper {

    public static final int PAY_TYPE_WECHAT = 0;
    public static final int PAY_TYPE_ALIBABA = 1;
    /**
     * This is held per helper instance; each showPayDialog starts it on WeChat, as the layout
     * shows.
     */
    int payType = PAY_TYPE_WECHAT;
    Activity activity;

    /**
     * A value of -1 leaves the layout's own image in place.
     */
    int logoResId;
    String name;
    String priceText;
    Listener listener;

    public PayDialogHelper(Activity activity, int logoResId, String name, String priceText, Listener listener) {
        this.activity = activity;
        this.logoResId = logoResId;
        this.name = name;
        this.priceText = priceText;
        this.listener = listener;
    }

    public PayBottomDialog showPayDialog() {
        payType = PAY_TYPE_WECHAT;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_pay_type, null);
        ((TextView) dialogView.findViewById(R.id.tv_name)).setText(name);
        ((TextView) dialogView.findViewById(R.id.tv_price)).setText(priceText);
        if (logoResId != -1) {
            ((ImageView) dialogView.findViewById(R.id.iv_course_image)).setImageResource(logoResId);
        }

        // These two icons are swapped between the select and unselect drawables to mirror payType.
        final ImageView mIvWeichatSelect = dialogView.findViewById(R.id.iv_buy_weichat_select);
        final ImageView mIvAliSelect = dialogView.findViewById(R.id.iv_buy_alipay_select);

        // The four ids are the views whose clicks the listener below tells apart.
        final PayBottomDialog dialog = new PayBottomDialog(activity, dialogView, new int[]{R.id.ll_pay_weichat, R.id.ll_pay_ali, R.id.tv_confirm, R.id.tv_cancel});
        dialog.bottmShow();
        dialog.setOnBottomItemClickListener(new PayBottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(PayBottomDialog dialog, View view) {

                // Library resource ids are not constant, so no switch here
                int id = view.getId();
                // Tapping the option already selected changes nothing, since the icons and payType
                // already match it.
                if (id == R.id.ll_pay_weichat) {
                    if (PAY_TYPE_WECHAT != payType) {
                        mIvWeichatSelect.setImageDrawable(activity.getResources().getDrawable(R.mipmap.paytype_select));
                        mIvAliSelect.setImageDrawable(activity.getResources().getDrawable(R.mipmap.paytype_unselect));
                        payType = PAY_TYPE_WECHAT;
                    }
                } else if (id == R.id.ll_pay_ali) {
                    if (PAY_TYPE_ALIBABA != payType) {
                        mIvWeichatSelect.setImageDrawable(activity.getResources().getDrawable(R.mipmap.paytype_unselect));
                        mIvAliSelect.setImageDrawable(activity.getResources().getDrawable(R.mipmap.paytype_select));
                        payType = PAY_TYPE_ALIBABA;
                    }
                } else if (id == R.id.tv_confirm) {
                    // The listener is optional; it receives the choice before payType is reset, so
                    // the reset never affects the reported type.
                    if (listener != null) listener.onClickPay(payType);
                    payType = PAY_TYPE_WECHAT;
                    dialog.cancel();
                } else if (id == R.id.tv_cancel) {
                    payType = PAY_TYPE_WECHAT;
                    dialog.cancel();
                }
            }
        });
        return dialog;
    }

    /**
     * onClickPay receives PAY_TYPE_WECHAT or PAY_TYPE_ALIBABA, the only two values payType takes.
     */
    public interface Listener {
        void onClickPay(int payType);
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

}
