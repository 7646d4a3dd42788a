package com.mideno.jiaoyu.pay;

/** The outcome of a payment: paid (trade number and amount), or not. */
public interface OnPayListener {
    /**
     * The trade number and the amount both arrive as text, not numbers.
     */
    void paySuccessListener(String tradeNo, String totalAmount);

    void payFailedListener();
}
