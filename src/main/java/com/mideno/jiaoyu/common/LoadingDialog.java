/*
 * Wraps one Dialog built from the loading layout and style; show and dismiss can be called in any
 * order or more than once.
 */
package com.mideno.jiaoyu.common;

import android.app.Dialog;
import android.content.Context;

import com.mideno.jiaoyu.R;

/** A small modal spinner shown while something loads. */
public class LoadingDialog {
    private final Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        // With cancel off, neither the back key nor a tap outside closes it, so it stays up until
        // dismiss runs.
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Guarded so that dismissing before show, or twice, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
