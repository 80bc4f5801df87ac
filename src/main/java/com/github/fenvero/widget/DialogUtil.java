/*
 * Builds and shows a title-less loading dialog with a spinning progress bar on a transparent
 * window; the caller gets the shown dialog back and must dismiss it.
 */
package com.github.fenvero.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 对话框工具
 */
public class DialogUtil {

    /**
     * 显示加载中对话框
     */
    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside do not close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
