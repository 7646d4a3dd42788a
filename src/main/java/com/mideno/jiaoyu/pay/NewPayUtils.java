package com.mideno.jiaoyu.pay;

import android.app.Activity;

/** The payment of one order; its outcome goes to the listener. */
public class NewPayUtils {
    private final String orderNum;
    private final Activity activity;
    private OnPayListener onPayListener;

    public NewPayUtils(String orderNum, Activity activity) {
        this.orderNum = orderNum;
        this.activity = activity;
    }

    /**
     * A later call replaces the earlier listener; only one is kept.
     */
    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }
}
