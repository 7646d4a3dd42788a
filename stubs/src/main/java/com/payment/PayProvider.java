package com.payment;

import android.content.Intent;

/**
 * Stand-in for the payment provider (Alipay and WeChat Pay) behind NewPayUtils and
 * WXPayEntryActivity: a billing service, not rebuilt here. It takes no money, so every result it
 * hands back says unpaid.
 */
public class PayProvider {

    public static class Result {
        public final boolean paid;
        public final String tradeNo;
        public final String totalAmount;

        Result(boolean paid, String tradeNo, String totalAmount) {
            this.paid = paid;
            this.tradeNo = tradeNo;
            this.totalAmount = totalAmount;
        }
    }

    /** The result the provider delivered with this intent. */
    public static Result handleIntent(Intent intent) {
        return new Result(false, null, null);
    }
}
