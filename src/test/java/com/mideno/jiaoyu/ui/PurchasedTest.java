/*
 * Robolectric tests for the purchases screen, which lists paid orders grouped by order type. Each
 * test inserts orders for uid "1" through order(), marking only some as paid. It then waits for
 * the asynchronous load and checks the nested lists, or the empty state. Inner rows are inspected
 * through group(), which reaches into each outer row's own RecyclerView.
 */
package com.mideno.jiaoyu.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.Harness;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.ui.exam.ActExamGrades;
import com.mideno.jiaoyu.ui.me.purchased.ActPurchased;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My purchases: the paid orders, by kind. */
public class PurchasedTest extends Harness {

    /**
     * Inserts an order with status 0 under the id that backend.db assigns. If paid is set, that id
     * is then passed to markPaid. otid is an Object so callers can pass either numbers or strings,
     * as the shown calls pass ints.
     */
    private void order(int orderType, Object otid, boolean paid) {
        JSONObject order = new JSONObject();
        order.put("uid", "1");
        order.put("orderType", orderType);
        order.put("otid", otid);
        order.put("status", 0);
        order = backend.db.insert("orders", order);
        if (paid) {
            backend.markPaid(order.getString("id"));
        }
    }

    /**
     * Each outer row holds a nested RecyclerView with the same id. findViewById on the row finds
     * that inner list, not the outer one. The row must already be laid out, or getChildAt returns
     * null.
     */
    private RecyclerView group(Activity activity, int position) {
        RecyclerView groups = activity.findViewById(R.id.recycler_view);
        return groups.getChildAt(position).findViewById(R.id.recycler_view);
    }

    @Test
    public void paidOrdersAreListedByKindAndAnExamOrderOpensItsGrades() {
        loginAs("13800000001");
        backend.db.insert("papers", JSONObject.parseObject("{\"uid\":\"1\",\"kind\":\"study\",\"subject\":\"英语（二）\"}"));
        backend.db.insert("papers", JSONObject.parseObject("{\"uid\":\"1\",\"kind\":\"study\",\"subject\":\"高等数学\"}"));
        // Two orders of type 1 and one of type 2, with only otid 1 and the type-2 order paid. The
        // unpaid otid 2 must not show, so the type-1 group holds one item.
        order(1, 1, true);
        order(1, 2, false);
        order(2, 4, true);
        ActPurchased purchased = start(ActPurchased.class);
        // The outer list is ready once both kind groups are laid out.
        waitFor(() -> ((RecyclerView) purchased.findViewById(R.id.recycler_view)).getChildCount() == 2);
        RecyclerView exams = group(purchased, 0);
        assertEquals(1, exams.getAdapter().getItemCount());
        // The second group starts collapsed (GONE). Clicking its header ll_parent expands it and
        // loads its single item.
        assertEquals(View.GONE, group(purchased, 1).getVisibility());
        ((RecyclerView) purchased.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.ll_parent).performClick();
        waitFor(() -> group(purchased, 1).getChildCount() == 1);
        assertEquals("会计从业资格证", ((TextView) group(purchased, 1).getChildAt(0)).getText().toString());

        TextView exam = (TextView) exams.getChildAt(0);
        assertEquals("英语（二）", exam.getText().toString());
        // Tapping the paper opens ActExamGrades with its subject in intent_value_a and the value 1
        // in both intent_value_b and intent_value_c.
        exam.performClick();
        Intent grades = shadowOf(purchased).getNextStartedActivity();
        assertEquals(ActExamGrades.class.getName(), grades.getComponent().getClassName());
        assertEquals("英语（二）", grades.getStringExtra("intent_value_a"));
        assertEquals(1, grades.getIntExtra("intent_value_b", 0));
        assertEquals(1, grades.getIntExtra("intent_value_c", 0));
    }

    @Test
    public void withNothingBoughtTheBuyButtonSendsTheUserHome() {
        loginAs("13800000001");
        // The only order is unpaid, so nothing counts as bought and the empty panel appears.
        order(1, 1, false);
        ActPurchased purchased = start(ActPurchased.class);
        View noData = purchased.findViewById(R.id.no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("还没有购买任何学习资料哦", ((TextView) noData.findViewById(R.id.tv_hint)).getText().toString());
        noData.findViewById(R.id.tv_ok).performClick();
        // The panel's tv_ok finishes the screen with RESULT_OK, which is what sends the caller
        // back home.
        assertEquals(Activity.RESULT_OK, shadowOf(purchased).getResultCode());
        assertTrue(purchased.isFinishing());
    }
}
