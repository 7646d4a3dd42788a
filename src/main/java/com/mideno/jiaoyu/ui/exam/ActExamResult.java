/*
 * Shows the price of an exam's paid content and offers to pay or give up. The back arrow, the
 * "重新答题" action, the hardware back key and the finish button all open the same confirm dialog, and
 * only its button value 1 closes the screen. Paying forwards the price, points, exam id and name
 * to ActConfirmOrder with type 1 and request code 1000. A RESULT_OK coming back closes this
 * screen.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.common.MaterialDialog;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;

public class ActExamResult extends BaseActivity {
    @BindView(R.id.tv_price)
    TextView tvPrice;
    private double price;
    private long score;
    /**
     * Stays -1 when no Intent is present, and is then forwarded unchanged as the order id.
     */
    private int examid = -1;
    private String name;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setBack(v -> toFinish());
        _setTitle("考试成绩");
        _setRight("重新答题", v -> toFinish());
        if (getIntent() != null) {
            price = getIntent().getExtras().getDouble("intent_value_a");
            score = getIntent().getExtras().getLong("intent_value_b");
            examid = getIntent().getExtras().getInt("intent_value_c");
            name = getIntent().getExtras().getString("intent_value_d");
        }
        tvPrice.setText("￥" + price);
    }

    @Override
    public void onBackPressed() {
        toFinish();
    }

    @OnClick(R.id.tv_finish)
    public void toFinish() {
        new MaterialDialog.Builder(this, getSupportFragmentManager())
                .setTitle("提示")
                .setMsg("确定要放弃吗？")
                .setOnButtonClickListener((dialog, which) -> {
                    // Only button value 1 closes the screen; any other value just dismisses the
                    // choice and keeps it open.
                    if (which == 1) {
                        ContextHandler.finish();
                    }
                })
                .create()
                .show();
    }

    @OnClick(R.id.tv_pay)
    public void pay() {
        Bundle bundle = new Bundle();
        bundle.putDouble("intent_value_a", price);
        bundle.putLong("intent_value_b", score);
        bundle.putInt("intent_value_c", examid);
        bundle.putString("intent_value_d", name);
        // Type 1 becomes orderType 1 in ActConfirmOrder's mapping.
        bundle.putInt("intent_value_f", 1);
        ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActConfirmOrder sends RESULT_OK after a successful payment, which closes this screen
        // too.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            ContextHandler.finish();
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_exam_result;
    }
}
