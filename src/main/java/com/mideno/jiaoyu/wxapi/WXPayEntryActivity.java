package com.mideno.jiaoyu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.mideno.jiaoyu.pay.OnPayListener;
import com.payment.PayProvider;

/**
 * The payment provider hands its WeChat result to this screen; the screen that registered is told
 * whether the order was paid, and this one closes.
 */
public class WXPayEntryActivity extends Activity {
    /**
     * Static, so there is one listener for the whole process. A later set replaces it, and the
     * registered screen stays referenced until then.
     */
    private static OnPayListener onPayListener;

    public static void setOnPayListener(OnPayListener listener) {
        onPayListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayProvider.Result result = PayProvider.handleIntent(getIntent());
        // With no listener the result is dropped, but the screen still closes.
        if (onPayListener != null) {
            if (result.paid) {
                onPayListener.paySuccessListener(result.tradeNo, result.totalAmount);
            } else {
                onPayListener.payFailedListener();
            }
        }
        // The screen finishes inside onCreate, so it never stays on screen.
        finish();
    }
}
