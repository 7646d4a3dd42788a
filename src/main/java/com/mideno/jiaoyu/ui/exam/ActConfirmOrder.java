/*
 * Shows an order for an exam item and lets the user offset part of its price with 科举币 points
 * before posting it. The extras give the price, the available points, the item id, its name and
 * its type. Turning the points toggle on shows a count field that starts at 1. Plus, minus, the
 * toggle and submit all rerun setPrice, which subtracts the count one-for-one from the price,
 * clamps the result at zero and rounds it with Utils.doubleTo2. A created order opens ActPay with
 * request code 1000, and a RESULT_OK from there is passed back before this screen closes.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

//确认订单
public class ActConfirmOrder extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_kejubi)
    TextView tvKejubi;
    @BindView(R.id.ll_hint)
    LinearLayout llHint;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    /**
     * totalPrice is the amount after points are deducted; only setPrice writes it, and submit and
     * the success callback read it.
     */
    double price, totalPrice = 0;
    /**
     * Number of points the user holds; it caps the count in add and blocks the toggle when below
     * 1.
     */
    long score;
    int examid;
    String name;
    /**
     * Product type from the caller; submit maps it to orderType, and it is also forwarded to
     * ActPay.
     */
    int type;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("确认订单");
        // Only the Intent is null-checked; getExtras() is assumed present.
        if (getIntent() != null) {
            price = getIntent().getExtras().getDouble("intent_value_a");
            score = getIntent().getExtras().getLong("intent_value_b");
            examid = getIntent().getExtras().getInt("intent_value_c");
            name = getIntent().getExtras().getString("intent_value_d");
            type = getIntent().getExtras().getInt("intent_value_f");
        }
        tvName.setText(name);
        tvPrice.setText("￥" + price + "元");
        llHint.setVisibility(View.GONE);
        tvKejubi.setSelected(false);
        setPrice();
        tvHint.setText("答案/视频");
        // With fewer than 1 point the toggle stays off. Turning it on resets the count to 1.
        // Turning it off only hides the field, and setPrice then ignores the leftover count
        // because it checks the selected state.
        tvKejubi.setOnClickListener(v -> {
            if (score < 1) {
                ToastUtil.showShort("暂无科举币");
                return;
            }
            tvKejubi.setSelected(!tvKejubi.isSelected());
            if (tvKejubi.isSelected()) {
                llHint.setVisibility(View.VISIBLE);
                etNum.setText("1");
            } else {
                llHint.setVisibility(View.GONE);
            }
            setPrice();
        });
    }

    /**
     * Example: price 10.5 with count 3 gives 7.5, and count 12 gives -1.5, which is clamped to 0.
     */
    private void setPrice() {
        totalPrice = price;
        if (tvKejubi.isSelected()) {
            // An empty or non-numeric count reads as 0.
            int num = Utils.parseInt(etNum.getText().toString());
            totalPrice = totalPrice - num;
        }
        if (totalPrice < 0) {
            totalPrice = 0;
        }
        totalPrice = Utils.doubleTo2(totalPrice);
        tvTotalPrice.setText("合计金额：￥" + totalPrice + "元");
    }

    @OnClick(R.id.tv_add)
    public void add() {
        if (tvKejubi.isSelected()) {
            int num = Utils.parseInt(etNum.getText().toString());
            // Increments only while the count is not above the price and is below the points held;
            // for price 5 and 10 points, 5 becomes 6 and then stops, and the zero clamp in
            // setPrice covers the overshoot.
            if (!(num > price) && num < score) {
                etNum.setText((num + 1) + "");
            }
            setPrice();
        }
    }

    @OnClick(R.id.tv_reduce)
    public void reduce() {
        if (tvKejubi.isSelected()) {
            int num = Utils.parseInt(etNum.getText().toString());
            // The count never drops below 1 through minus, and nothing is recalculated when it is
            // already at the floor.
            if (num <= 1) {
                return;
            }
            etNum.setText((num - 1) + "");
            setPrice();
        }
    }

    @OnClick(R.id.tv_submit)
    public void submit() {
        // The amount follows the count as it stands, also one typed in without plus or minus.
        setPrice();
        // Maps type to orderType: 1, 2, 4 and any unlisted value give 1, 3 gives 2, and 5 gives 3.
        int orderType = 1;
        switch (type) {
            case 1:
                orderType = 1;
                break;
            case 2:
                orderType = 1;
                break;
            case 3:
                orderType = 2;
                break;
            case 4:
                orderType = 1;
                break;
            case 5:
                orderType = 3;
                break;
        }
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("orderType", orderType))
                .parms(new ParmsBean("id", examid))
                .parms(new ParmsBean("price", price))
                .parms(new ParmsBean("amount", totalPrice))
                .parms(new ParmsBean("score", tvKejubi.isSelected() ? Utils.parseInt(etNum.getText().toString()) : 0))
                .url("https://api.exam.example/?service=Order.PutOrder")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The server's order id and order number are forwarded to ActPay together
                        // with the final and original amounts.
                        int oid = object.getInteger("oid");
                        String orderNum = object.getString("orderNum");
                        Bundle bundle = new Bundle();
                        bundle.putInt("intent_value_a", oid);
                        bundle.putString("intent_value_b", orderNum);
                        bundle.putString("intent_value_c", name);
                        bundle.putDouble("intent_value_d", totalPrice);
                        bundle.putDouble("intent_value_e", price);
                        bundle.putInt("intent_value_h", type);
                        bundle.putInt("intent_value_g", examid);
                        // Request code 1000 is the one onActivityResult matches below.
                        ContextHandler.toActivity(ActPay.class, 1000, bundle);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment closes this screen and reports RESULT_OK to whoever opened it, such
        // as ActExamResult.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            ContextHandler.finish();
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_confirm_roder;
    }
}
