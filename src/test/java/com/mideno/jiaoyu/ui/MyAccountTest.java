/*
 * Robolectric tests for the coin balance, the study-time exchange, the favourites screen and the
 * help centre. Each test logs in through Harness, seeds or edits rows in backend.db, and starts
 * the activity under test. It polls the views with waitFor until the asynchronous loads have
 * landed, then checks both the views and the stored rows. When one screen finishes, its result is
 * handed to the calling activity by hand with receiveResult, so that activity's result handling
 * runs inside the test.
 */
package com.mideno.jiaoyu.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.Harness;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.ui.me.ActExchange;
import com.mideno.jiaoyu.ui.me.ActMyAccount;
import com.mideno.jiaoyu.ui.me.collected.ActCollected;
import com.mideno.jiaoyu.ui.me.help.ActHelp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account (coins, exchanging study time), favourites and the help centre. */
public class MyAccountTest extends Harness {

    /**
     * Casts the found view to TextView, so an id that names some other kind of view fails with a
     * ClassCastException rather than a failed assertion.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps 我的收藏 in the me tab's menu. */
    private static void favourites(Activity main) {
        // findViewsWithText collects every view whose text contains the label. The click then goes
        // to the first match's direct parent, so the clickable menu row is expected to be that
        // parent. If the me tab is not showing, the list is empty and get(0) throws.
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "我的收藏", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /**
     * Logs in first so that the users row for this mobile exists. The test then writes the three
     * counters straight onto the object find returns. exchangingStudyTime... later reads score and
     * weektime back from this same object to see what the exchange wrote.
     */
    private JSONObject user(String mobile, int score, int weektime, int weekscore) {
        loginAs(mobile);
        JSONObject user = backend.db.find("users", "mobile", mobile);
        user.put("score", score);
        user.put("weektime", weektime);
        user.put("weekscore", weekscore);
        return user;
    }

    @Test
    public void exchangingStudyTimeForCoinsChangesBothOnTheStandIn() {
        // Worked case: 100 coins, 95 minutes of study time this week and 2 coins already exchanged
        // this week. The screen offers 3 coins. After the exchange, score is 100+3=103, weektime
        // drops to 5, and the week's total is 2+3=5.
        JSONObject user = user("13800000001", 100, 95, 2);
        ActMyAccount account = start(ActMyAccount.class);
        waitFor(() -> text(account, R.id.tv_coin_num).equals("100"));

        click(account, R.id.btn_exchange);
        ActExchange exchange = follow(account);
        waitFor(() -> text(exchange, R.id.tv_hint2).equals("可兑换3科举币"));
        assertEquals("本周可兑换时长95分钟", text(exchange, R.id.tv_hint1));
        assertTrue(exchange.findViewById(R.id.tv_change).isEnabled());
        click(exchange, R.id.tv_change);
        waitFor(() -> text(exchange, R.id.tv_hint2).equals("成功兑换3科举币"));
        assertEquals(103, user.getIntValue("score"));
        assertEquals(5, user.getIntValue("weektime"));
        assertEquals("账户余额：103", text(exchange, R.id.tv_change));
        assertEquals("本周已兑换5科举币", text(exchange, R.id.tv_hint3));
        // Once the exchange has succeeded, the button is turned off, so the exchange cannot be
        // repeated from the same screen.
        assertFalse(exchange.findViewById(R.id.tv_change).isEnabled());

        // A completed exchange finishes with RESULT_OK. Passing that result to the account screen
        // makes it reload the balance, which goes from 100 to 103.
        exchange.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(exchange).getResultCode());
        shadowOf(account).receiveResult(new Intent(account, ActExchange.class), Activity.RESULT_OK, null);
        waitFor(() -> text(account, R.id.tv_coin_num).equals("103"));
    }

    @Test
    public void exchangeIsOffAtTheWeeklyLimitOrWithTooLittleTime() {
        // A weekly total of 10 already exchanged hits the limit whatever the minutes. The second
        // case has 30 minutes and nothing exchanged, and is still too little to exchange.
        user("13800000001", 0, 300, 10);
        ActExchange limit = start(ActExchange.class);
        waitFor(() -> text(limit, R.id.tv_hint2).equals("本周兑换已达上限"));
        assertFalse(limit.findViewById(R.id.tv_change).isEnabled());

        user("13800000001", 0, 30, 0);
        ActExchange little = start(ActExchange.class);
        waitFor(() -> text(little, R.id.tv_hint2).equals("暂不足兑换"));
        assertFalse(little.findViewById(R.id.tv_change).isEnabled());
        // With no exchange made, leaving gives RESULT_CANCELED, unlike the RESULT_OK after a
        // successful exchange.
        little.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(little).getResultCode());
    }

    @Test
    public void favouritesOpenFromTheMeTabAndTheirButtonSendsItHome() {
        loginAs("13800000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_me);
        favourites(main);
        // The menu tap only records the intent. Starting ActCollected from that same intent gives
        // the screen the extras main sent.
        Intent open = shadowOf(main).getNextStartedActivity();
        ActCollected favourites = start(ActCollected.class, open);
        View noData = favourites.findViewById(R.id.no_data);
        // The freshly logged-in user has no favourites, so the empty-state panel is shown with its
        // hint text.
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals("还没有收藏任何内容哦", ((TextView) noData.findViewById(R.id.tv_hint)).getText().toString());

        favourites.onBackPressed();
        // Leaving with back and handing its result code to main leaves the me tab checked.
        shadowOf(main).receiveResult(open, shadowOf(favourites).getResultCode(), null);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_me)).isChecked());

        favourites(main);
        open = shadowOf(main).getNextStartedActivity();
        favourites = start(ActCollected.class, open);
        noData = favourites.findViewById(R.id.no_data);
        // The empty panel's tv_ok finishes favourites. Main receives that result code and switches
        // to the home tab, in contrast to the back press above.
        noData.findViewById(R.id.tv_ok).performClick();
        assertTrue(favourites.isFinishing());
        shadowOf(main).receiveResult(open, shadowOf(favourites).getResultCode(), null);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
    }

    @Test
    public void aHelpEntryOpensItsPageAndFeedbackIsStored() {
        loginAs("13800000001");
        ActHelp help = start(ActHelp.class);
        RecyclerView list = help.findViewById(R.id.recycler_view);
        // The help list has five entries. Entry 1 opens ActCommonWeb with the page title in
        // intent_value_a and the page address in intent_value_b.
        assertEquals(5, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(ActCommonWeb.class.getName(), page.getComponent().getClassName());
        assertEquals("购买问题", page.getStringExtra("intent_value_a"));
        assertEquals("http://www.help-site.example/keju/buy.html", page.getStringExtra("intent_value_b"));

        // Entry 3 opens an AlertDialog for feedback. Submitting it empty only toasts the hint
        // asking for content.
        list.getChildAt(3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "请输入反馈内容".equals(toast()));

        list.getChildAt(3).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EditText is taken as the first child of the dialog's appcompat custom-view
        // container. This depends on the view set with setView sitting there first.
        EditText content = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        content.setText("题目解析希望更详细");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "提交成功".equals(toast()));
        // The feedback row is looked up by uid "1", the id of the user logged in as 13800000001.
        assertEquals("题目解析希望更详细", backend.db.find("feedback", "uid", "1").getString("content"));
    }
}
