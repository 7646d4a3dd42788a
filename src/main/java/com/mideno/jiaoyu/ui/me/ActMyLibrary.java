/*
 * On open and on pull to refresh, requests the user's study data with the stored token and logs
 * the response. It then marks the screen as having no data and chains a second request, with sid
 * "6", whose response is only logged. Both requests are given the refresh layout.
 */
package com.mideno.jiaoyu.ui.me;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.bean.ParmsBean;

import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;

public class ActMyLibrary extends BaseActivity {

	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.refresh_layout)
	MaterialRefreshLayout refreshLayout;
	@BindView(R.id.no_data)
	LinearLayout noData;

	@Override
	protected int getViewLayout() {
		return R.layout.base_layout;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		_setTitle("我的题库");

		refreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(MaterialRefreshLayout refreshLayout) {
						request();
					}
				});
		setStatue(noData, recyclerView);

		request();
	}

	private void request() {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, refreshLayout).tag(TAG)
				.parms(new ParmsBean("token", token))
				.url("https://api.example/?service=Home.GetMystudy").setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						LogUtil.e(result.toString());

						// Runs after every successful response, whatever the response contains, so
						// the no-data state is what shows.
						setHaveData(false);

						// The second request starts only after the first one succeeds.
						request1("6");
					}
				});
	}

	/**
	 * Sends the token and the given sid, and writes the response to the error log only.
	 */
	private void request1(String sid) {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, refreshLayout).tag(TAG)
				.parms(new ParmsBean("token", token))
				.parms(new ParmsBean("sid", sid))
				.url("https://api.example/?service=Home.getMystudySubject").setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						LogUtil.e(result.toString());
					}
				});
	}

}
