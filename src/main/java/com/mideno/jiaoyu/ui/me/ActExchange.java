/*
 * Turns weekly study minutes into coins, one coin for every 30 minutes, with at most 10 coins a
 * week. Each resume reloads the weekly and total figures and sets the hints and whether the button
 * is enabled. Tapping the button sends the minutes spent and the coins claimed, and on success
 * updates the labels from local arithmetic. It also sets isExchange, so leaving the screen returns
 * RESULT_OK.
 */
package com.mideno.jiaoyu.ui.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

public class ActExchange extends BaseActivity {

	@BindView(R.id.tv_change)
	TextView tvChange;
	@BindView(R.id.tv_hint1)
	TextView tvHint1;
	@BindView(R.id.tv_hint2)
	TextView tvHint2;
	@BindView(R.id.tv_hint3)
	TextView tvHint3;

	/**
	 * Becomes true only after a successful exchange, and is what makes toFinish report RESULT_OK.
	 */
	private boolean isExchange = false;

	/**
	 * Filled by request and read by exchange, so an exchange uses the figures from the latest
	 * load.
	 */
	private long weekscore, weektime, totalscore, totaltime;

	@Override
	protected int getViewLayout() {
		return R.layout.act_exchange;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The toolbar back button and the system back key both go through toFinish, so the result
		// is set either way.
		_setBack(v -> toFinish());
		_setTitle("时长兑换科举币");
	}

	@Override
	public void onBackPressed() {
		toFinish();
	}

	private void toFinish() {
		if (isExchange) {
			setResult(RESULT_OK);
		}
		ContextHandler.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, not just on first open.
		request();
	}

	private void request() {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("token", token))
				.url("https://api.example/?service=Order.GetTimeScore").setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						weekscore = result.getLong("weekscore");
						totalscore = result.getLong("totalscore");
						weektime = result.getLong("weektime");
						totaltime = result.getLong("totaltime");

						tvHint1.setText("本周可兑换时长" + weektime + "分钟");
						tvHint3.setText("本周已兑换" + weekscore + "科举币");

						// Three states. At 10 or more coins this week the button is disabled.
						// Above 30 minutes it offers the smaller of weektime/30 and the coins
						// left. For example, weektime 95 and weekscore 8 give count 3 against 2
						// left, so it shows 2. Exactly 30 minutes falls into the last branch
						// because the test is strict.
						if (weekscore >= 10) {
							tvChange.setEnabled(false);
							tvHint2.setText("本周兑换已达上限");
							tvHint2.setTextColor(ContextCompat.getColor(ActExchange.this,
									R.color.main_color_red));
						} else if (weektime > 30) {
							tvChange.setEnabled(true);
							long count = weektime / 30;
							tvHint2.setText(
									"可兑换" + (count > 10 - weekscore ? 10 - weekscore : count) + "科举币");
							tvHint2.setTextColor(ContextCompat.getColor(ActExchange.this,
									R.color.main_color_red));
						} else {
							tvChange.setEnabled(false);
							tvHint2.setText("暂不足兑换");
							tvHint2.setTextColor(ContextCompat.getColor(ActExchange.this,
									R.color.text_color_black));
						}
					}
				});
	}

	@OnClick(R.id.tv_change)
	public void exchange() {
		// Uses the same capped count as the hint, so the amount sent matches the amount shown.
		long count = weektime / 30;
		final long exchangeNum = count > 10 - weekscore ? 10 - weekscore : count;
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("token", token))
				.parms(new ParmsBean("spend", exchangeNum * 30))
				.parms(new ParmsBean("score", exchangeNum))
				.url("https://api.example/?service=Order.TimeToScore").setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						// The screen is updated from its stored figures plus this exchange instead
						// of being reloaded. The button is disabled and reused to show the new
						// balance, totalscore plus the coins just gained.
						isExchange = true;
						tvHint1.setText(
								"本周可兑换时长" + (weektime - (exchangeNum * 30)) + "分钟");
						tvHint2.setText("成功兑换" + exchangeNum + "科举币");
						tvHint2.setTextColor(
								ContextCompat.getColor(ActExchange.this, R.color.main_color_red));
						tvChange.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
						tvChange.setEnabled(false);
						tvChange.setTextColor(
								ContextCompat.getColor(ActExchange.this, R.color.text_color_black));
						tvHint3.setText(
								"本周已兑换" + (weekscore + exchangeNum) + "科举币");

						tvChange.setText("账户余额：" + (totalscore + exchangeNum));
					}
				});
	}

}
