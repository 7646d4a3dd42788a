/*
 * Robolectric tests for buying. ActConfirmOrder gets price, coin balance, item id, name and
 * purchase type as extras built by order(), and the user may spend 科举币 coins. submit() clicks
 * submit, waits for the pay screen to start and follows it. Each resulting order is checked in the
 * backend's orders table, found by uid or by the order number the pay screen received.
 */
package com.mideno.jiaoyu.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.Harness;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActPay;
import com.mideno.jiaoyu.wxapi.WXPayEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Buying: the order screen, as the buying screens open it, then the pay screen. */
public class BuyTest extends Harness {

    /** The extras the buying screens hand the order screen. */
    private Intent order(double price, long coins, int id, String name, int type) {
        // Extras a, b, c, d and f carry price, coin balance, item id, display name and purchase
        // type, in the keys the order screen reads.
        return new Intent().putExtra("intent_value_a", price).putExtra("intent_value_b", coins)
                .putExtra("intent_value_c", id).putExtra("intent_value_d", name).putExtra("intent_value_f", type);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActPay submit(ActConfirmOrder confirm) {
        click(confirm, R.id.tv_submit);
        // peekNextStartedActivity waits for the pay screen without taking its intent off the
        // shadow, so follow can still open it.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return follow(confirm);
    }

    /**
     * With price 20 and 100 coins, choosing coins starts at 1, and two adds make 3, so the total
     * is 17.0. Typing 5 gives an order amount of 15.0 with score 5, one yuan per coin. Paying only
     * toasts a contact hint, and WXPayEntryActivity reports 支付失败, so the order keeps status 0.
     */
    @Test
    public void anExamOrderUsesCoinsIsCreatedUnpaidAndPayingLeavesItUnpaid() {
        loginAs("13800000001");
        ActConfirmOrder confirm = start(ActConfirmOrder.class, order(20, 100, 5, "2024年4月 英语（二）", 1));
        assertEquals("2024年4月 英语（二）", text(confirm, R.id.tv_name));
        assertEquals("￥20.0元", text(confirm, R.id.tv_price));
        assertEquals("合计金额：￥20.0元", text(confirm, R.id.tv_total_price));
        click(confirm, R.id.tv_kejubi);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_hint).getVisibility());
        click(confirm, R.id.tv_add);
        click(confirm, R.id.tv_add);
        assertEquals("合计金额：￥17.0元", text(confirm, R.id.tv_total_price));
        type(confirm, R.id.et_num, "5");

        ActPay pay = submit(confirm);
        JSONObject order = backend.db.find("orders", "uid", "1");
        assertEquals(1, order.getIntValue("orderType"));
        assertEquals("5", order.getString("otid"));
        assertEquals(15.0, order.getDoubleValue("amount"), 0);
        assertEquals(5, order.getIntValue("score"));
        assertEquals("2024年4月 英语（二）", text(pay, R.id.tv_name));
        assertEquals("￥15.0", text(pay, R.id.tv_price));
        assertEquals("分数及答案查询费", text(pay, R.id.tv_hint));

        click(pay, R.id.btn_pay);
        assertEquals("详情请添加客服QQ咨询", toast());
        start(WXPayEntryActivity.class);
        assertEquals("支付失败", toast());
        assertFalse(pay.isFinishing());
        assertEquals(0, order.getIntValue("status"));
    }

    @Test
    public void eachKindOfPurchaseMakesItsOrderType() {
        loginAs("13800000001");
        int[][] typeToOrderType = {{1, 1}, {3, 2}, {4, 1}, {5, 3}};
        for (int[] pair : typeToOrderType) {
            ActConfirmOrder confirm = start(ActConfirmOrder.class, order(30, 0, 9, "套餐", pair[0]));
            assertEquals("￥30.0元", text(confirm, R.id.tv_price));
            ActPay pay = submit(confirm);
            assertEquals(pair[0] == 5 ? "视频教程费" : "分数及答案查询费", text(pay, R.id.tv_hint));
            JSONObject order = backend.db.find("orders", "orderNum", pay.getIntent().getStringExtra("intent_value_b"));
            assertEquals(pair[1], order.getIntValue("orderType"));
        }
    }

    @Test
    public void coinsAreRefusedWithoutABalanceAndBoundedByIt() {
        // With no balance, the coin option is refused with a toast and stays unselected, with its
        // hint hidden. With a balance of 2, the count stays between 1 and 2, so two reduces land
        // on 1 and the total is 19.0. An emptied count reads 1 again after reduce and add, and
        // turning coins off restores 20.0.
        loginAs("13800000001");
        ActConfirmOrder none = start(ActConfirmOrder.class, order(20, 0, 5, "试卷", 1));
        click(none, R.id.tv_kejubi);
        assertEquals("暂无科举币", toast());
        assertFalse(none.findViewById(R.id.tv_kejubi).isSelected());
        assertEquals(View.GONE, none.findViewById(R.id.ll_hint).getVisibility());

        ActConfirmOrder two = start(ActConfirmOrder.class, order(20, 2, 5, "试卷", 1));
        click(two, R.id.tv_kejubi);
        click(two, R.id.tv_add);
        click(two, R.id.tv_add);
        assertEquals("2", text(two, R.id.et_num));
        click(two, R.id.tv_reduce);
        click(two, R.id.tv_reduce);
        assertEquals("1", text(two, R.id.et_num));
        assertEquals("合计金额：￥19.0元", text(two, R.id.tv_total_price));
        type(two, R.id.et_num, "");
        click(two, R.id.tv_reduce);
        click(two, R.id.tv_add);
        assertEquals("1", text(two, R.id.et_num));
        click(two, R.id.tv_kejubi);
        assertEquals("合计金额：￥20.0元", text(two, R.id.tv_total_price));
    }
}
