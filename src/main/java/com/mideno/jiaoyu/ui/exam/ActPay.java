/*
 * Shows an order's name and total price, lets the user pick one of two payment-method views, and
 * reacts to payment results. Order data arrives as intent extras. init builds a NewPayUtils for
 * the order number and registers this activity as its listener, and also on WXPayEntryActivity, so
 * a result from either path lands in paySuccessListener or payFailedListener. On success the
 * screen may open the exam grades page, then returns RESULT_OK to its caller and finishes.
 */
package com.mideno.jiaoyu.ui.exam;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.pay.NewPayUtils;
import com.mideno.jiaoyu.pay.OnPayListener;
import com.mideno.jiaoyu.wxapi.WXPayEntryActivity;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.ToastUtil;

/**
 * 购买界面
 */

public class ActPay extends BaseActivity implements OnPayListener {

    private NewPayUtils mPay;
    private String orderNum;
    private String name;
    private double totalPrice;
    private double price;
    private int oid;
    private int examid;
    /**
     * Chooses the fee label in init and, when 1, makes a successful payment open the grades
     * screen; 5 labels a video tutorial fee, any other value a score and answer query fee.
     */
    private int type;// 购买分数及详情/购买视频教程   购买视频教程传5


    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_alipay)
    TextView tvAlipay;
    @BindView(R.id.tv_wechat)
    TextView tvWechat;

    @Override
    protected int getViewLayout() {
        return R.layout.act_pay;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("付款");
        if (getIntent() != null) {
            // Keys run intent_value_a to intent_value_h with no f; a missing int or double extra
            // reads as 0.
            oid = getIntent().getExtras().getInt("intent_value_a");
            orderNum = getIntent().getExtras().getString("intent_value_b");
            name = getIntent().getExtras().getString("intent_value_c");
            totalPrice = getIntent().getExtras().getDouble("intent_value_d");
            price = getIntent().getExtras().getDouble("intent_value_e");
            examid = getIntent().getExtras().getInt("intent_value_g");
            type = getIntent().getExtras().getInt("intent_value_h");

            tvName.setText(name);
            // Uses Java's default double text, so a total of 30 shows as ￥30.0.
            tvPrice.setText("￥" + totalPrice);
        }

        // The first option starts selected; alipay() and wechat() each select one view and clear
        // the other.
        tvAlipay.setSelected(true);
        tvWechat.setSelected(false);
        // If the NewPayUtils constructor throws, both listener registrations below are skipped and
        // mPay stays null.
        try {
            mPay = new NewPayUtils(orderNum, this);
            mPay.setOnPayListener(this);
            WXPayEntryActivity.setOnPayListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type == 5) {
            tvHint.setText("视频教程费");
        } else {
            tvHint.setText("分数及答案查询费");
        }
    }

    @OnClick(R.id.tv_alipay)
    public void alipay() {
        tvAlipay.setSelected(true);
        tvWechat.setSelected(false);
    }

    @OnClick(R.id.tv_wechat)
    public void wechat() {
        tvAlipay.setSelected(false);
        tvWechat.setSelected(true);
    }


    @OnClick(R.id.btn_pay)
    @SuppressLint("MissingPermission")
    public void pay() {
        ToastUtil.showShort("详情请添加客服QQ咨询");
    }

    @Override
    public void paySuccessListener(String s, String totalAmount) {
        ToastUtil.showShort("支付成功");
        LogUtil.e("tradeNo:" + s);
        LogUtil.e("totalAmount:" + totalAmount);
        // Only type 1 goes on to ActExamGrades with the item name, exam id and type; every type
        // then closes with RESULT_OK.
        if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("intent_value_a", name);
            bundle.putInt("intent_value_b", examid);
            bundle.putInt("intent_value_c", type);
            ContextHandler.toActivity(ActExamGrades.class, bundle);
        }
        setResult(RESULT_OK);
        ContextHandler.finish();
    }

    @Override
    public void payFailedListener() {
        ToastUtil.showShort("支付失败");
    }
}
