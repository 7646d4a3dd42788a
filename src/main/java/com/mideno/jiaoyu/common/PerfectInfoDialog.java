/*
 * Shows a centred prompt with a caller-supplied hint and reports the user's answer through a
 * callback. The constructor builds and wires the dialog, and show, isShowing and dismiss manage it
 * afterwards. Every button closes the dialog first and then passes the listener a code: 0 for yes,
 * 1 for no or the close icon.
 */
package com.mideno.jiaoyu.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mideno.jiaoyu.R;

public class PerfectInfoDialog {
    private Dialog dialog;

    public PerfectInfoDialog(Context context,String hint,OnClickedListener listener) {
        dialog = new Dialog(context, R.style.loading_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.setContentView(R.layout.perfect_info_dialog);
        TextView tvHint=dialog.findViewById(R.id.tv_hint);
        tvHint.setText(hint);
        // Taps outside do not close it; only the three buttons and the system back key do.
        dialog.setCanceledOnTouchOutside(false);
        // The close icon reports 1, the same code as the no button.
        dialog.findViewById(R.id.iv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.clecked(1);
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dismiss();
            listener.clecked(0);
        });
        dialog.findViewById(R.id.tv_no).setOnClickListener(v -> {
            dismiss();
            listener.clecked(1);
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
     * Returns false when no dialog exists rather than throwing.
     */
    public boolean isShowing(){
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * 隐藏Dialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
    }

    public interface OnClickedListener{
        void clecked(int position);
    }

    /**
     * Lets a caller implement onPerfectInfoClick instead of clecked; the default clecked passes
     * the same code on unchanged.
     */
    public interface OnPerfectInfoClickListener extends OnClickedListener {
        void onPerfectInfoClick(int choice);

        default void clecked(int position) {
            onPerfectInfoClick(position);
        }
    }
}
