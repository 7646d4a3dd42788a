/*
 * Shows a full-width bottom sheet with two choices and a cancel button. The listener receives 0
 * for the tv_image button and 1 for the tv_photo button, and after either choice the dialog is
 * hidden. Cancel hides it without calling the listener.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mideno.jiaoyu.R;

import sing.util.ScreenUtil;

public class ChooseImageDialog {

    private Dialog dialog;
    private Activity activity;

    public ChooseImageDialog(Activity activity, OnDialogClickListener listener) {
        this.activity = activity;

        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_image, null, false);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_image).setOnClickListener(view1 -> {
            listener.OnClick(0);
            hide();
        });
        view.findViewById(R.id.tv_photo).setOnClickListener(view1 -> {
            listener.OnClick(1);
            hide();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> hide());
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(params);
        dialog.show();
    }

    /**
     * Dialog.hide only makes the window invisible and does not dismiss it, so the same instance
     * can be shown again with show().
     */
    public void hide(){
        dialog.hide();
    }

    public interface OnDialogClickListener {
        void OnClick(int choice);
    }

}
