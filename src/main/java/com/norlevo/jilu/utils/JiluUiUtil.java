/*
 * Decides whether a point may be added from the remaining count in JiluMainActivity.userRemainPn,
 * and offers tasks that start ad activities. canAddPoint returns false and shows a confirm dialog
 * when the count is zero or below, and confirming opens the task dialog. In the task dialog one
 * no-double-click listener serves all three views and dispatches on view id.
 */
package com.norlevo.jilu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.belrovio.ui.UiUtils;
import com.belrovio.ui.dialog.DialogHelper;
import com.belrovio.ui.dialog.DialogUtils;
import com.belrovio.utils.NoDoubleClickListener;
import com.norlevo.jilu.R;
import com.norlevo.jilu.func.ad.baidu.JiluInterstitialAdActivity;
import com.norlevo.jilu.func.ad.baidu.RewardVideoActivity;
import com.norlevo.jilu.func.main.JiluMainActivity;

public class JiluUiUtil {


    public static void showPointTaskDialog(final Activity mActivity){

        // Not cancelable, so back presses and outside taps leave it open; only the close icon
        // dismisses it.
        final Dialog dialog = DialogHelper.showCustomDialog(mActivity, R.layout.jilu_dialog_point_task);
        dialog.setCancelable(false);
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                int vid = v.getId();
                if(R.id.fl_video_task == vid){
                    // A task stops starting its activity once its TaskSpUtils count reaches the
                    // cap, 10 for the video task and 3 for the second task, and a limit toast is
                    // shown instead; the dialog stays open after either activity starts.
                    if(TaskSpUtils.getTask1Count() >= 10){
                        UiUtils.showToastLong(mActivity, "今天该任务已达上限，可选择其他任务");
                    }else {
                        RewardVideoActivity.start(mActivity);
                    }
                }else if(R.id.fl_task_2 == vid){
                    if(TaskSpUtils.getTask2Count() >= 3){
                        UiUtils.showToastLong(mActivity, "今天该任务已达上限，可选择其他任务");
                    }else {
                        JiluInterstitialAdActivity.start(mActivity);
                    }
                }else if(R.id.iv_close == vid){
                    dialog.dismiss();
                }
            }
        };
        dialog.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        dialog.findViewById(R.id.fl_video_task).setOnClickListener(clickListener);
        dialog.findViewById(R.id.fl_task_2).setOnClickListener(clickListener);
    }



    public static boolean canAddPoint(final Activity mActivity) {
        // Returns false at once while the dialog is still showing, so the caller must stop its add
        // flow on false; the user's choice only decides whether the task dialog follows.
        if (JiluMainActivity.userRemainPn <= 0) {
            DialogUtils.showDialogConfirmCancel(mActivity, "您的位置数量不够了，是否立即增加？", new DialogUtils.DialogListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    dialog.dismiss();

                    // 显示任务对话框
                    showPointTaskDialog(mActivity);


                }
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            return false;
        }
        return true;
    }

}
