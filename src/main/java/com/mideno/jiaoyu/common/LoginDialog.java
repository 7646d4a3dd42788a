/*
 * Shows a centred, styled dialog that offers to log in or register and closes itself after any
 * choice. The constructor builds the dialog and wires its three buttons, so only show and dismiss
 * remain for callers.
 */
package com.mideno.jiaoyu.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.ui.login.ActLogin;
import com.mideno.jiaoyu.ui.register.ActRegister;

public class LoginDialog {
    private Dialog dialog;

    public LoginDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setContentView(R.layout.login_dialog);
        // The cancel icon only closes the dialog and opens no screen.
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.tv_login).setOnClickListener(v -> {
            ContextHandler.toActivity(ActLogin.class);
            dismiss();
        });
        dialog.findViewById(R.id.tv_register).setOnClickListener(v -> {
            // Register starts the login screen first and then the register screen, in that order,
            // before closing.
            ContextHandler.toActivity(ActLogin.class);
            ContextHandler.toActivity(ActRegister.class);
            dismiss();
        });
    }

    /**
     * 显示Dialog
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 隐藏Dialog
     */
    public void dismiss() {
        // The null check keeps show and dismiss harmless, though the constructor always sets the
        // dialog.
        if (dialog != null) {
            dialog.dismiss();
            // cancel runs after dismiss, so any cancel listener on the dialog is also notified.
            dialog.cancel();
        }
    }
}
