/*
 * Two static helpers that inflate a layout into a dialog, show it, and return it already visible,
 * so callers can look up its views.
 */
package com.belrovio.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.belrovio.ui.R;

public class DialogHelper {

    //自定义alertDialog
    public static AlertDialog showCustomAlertDialog(Context context, int layout){
        //1.需要获取AlertDialog布局文件的View对象
        View view = LayoutInflater.from(context).inflate(layout, null);
        //2.创建对话框
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        //3.对话框中显示自定义布局
        dialog.setView(view);
        // The window content is replaced only after show(), using a second inflation of the same
        // layout, so the views on screen belong to that second copy.
        dialog.show();
        dialog.setCancelable(true);
        //4.修改对话框的大小和位置
        //4.1获取AlertDialog布局文件中的View对象
        view = LayoutInflater.from(context).inflate(layout, null);
        //4.2重定义AlertDialog显示的窗体
        Window windowDialog = dialog.getWindow();
        //4.2显示要修改的布局
        windowDialog.setContentView(view);
        return dialog;
    }


    public static Dialog showCustomDialog(Context context, int layoutResID){
        // A plain Dialog themed by my_dialog_style; it is returned already shown, and DialogUtils
        // then calls findViewById on it.
        Dialog dialog = new Dialog(context, R.style.my_dialog_style);
        dialog.setContentView(layoutResID);
        dialog.show();
        return dialog;
    }

}
