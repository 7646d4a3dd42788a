/*
 * Shows the user's coin balance, read as "totalscore" from the same time-and-score endpoint the
 * exchange screen uses. The exchange button opens that screen with request 1000. The balance is
 * reloaded when it returns RESULT_OK, which happens only after a successful exchange.
 */
package com.mideno.jiaoyu.ui.me;

import android.content.Intent;
import android.os.Bundle;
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

public class ActMyAccount extends BaseActivity {

	@BindView(R.id.tv_coin_num)
	TextView tvCoinNum;

	@Override
	protected int getViewLayout() {
		return R.layout.act_my_account;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		_setTitle("我的账户");
		request();
	}

	private void request() {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("token", token))
				.url("https://api.example/?service=Order.GetTimeScore").setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						long totalscore = result.getLong("totalscore");
						// Appending an empty string turns the long into text that setText accepts.
						tvCoinNum.setText(totalscore + "");
					}
				});
	}

	@OnClick(R.id.btn_exchange)
	public void exchange() {
		// The request code 1000 is what onActivityResult checks.
		ContextHandler.toActivity(ActExchange.class, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			request();
		}
	}

}
