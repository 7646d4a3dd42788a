/*
 * Shows an update notice in a modal AlertDialog and reports the button pressed to an item
 * listener. The constructor stores the listener and shows the dialog straight away.
 */
package com.mideno.jiaoyu.common;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.mideno.jiaoyu.listener.OnItemClickListener;

public class UpdateDialog {
    private OnItemClickListener listener;

    public UpdateDialog(Context context,String msg, boolean forced,OnItemClickListener listener) {
        this.listener=listener;
        show(context,msg, forced);
    }

    public void show(Context context,String msg, boolean forced){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("升级内容");
        builder.setMessage(msg);
        // Confirm reports index 0 and type 0, passing the dialog as the object.
        builder.setPositiveButton("确定", (dialog, which) ->listener.OnClock(0,dialog,0));
        // A forced update has no cancel button, so confirm is the only way to close the dialog.
        if(!forced){
            // Cancel reports index 1 and type 1.
            builder.setNegativeButton("取消", (dialog, which) ->listener.OnClock(1,dialog,1) );
        }
        AlertDialog alertDialog=builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps are both ignored, so the dialog closes only through its
        // buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
