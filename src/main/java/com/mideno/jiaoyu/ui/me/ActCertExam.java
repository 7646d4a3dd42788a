/*
 * Lists the user's certificate mock exams, fetched with the stored token. The same response
 * supplies a score and a price that every row's actions share. A finished exam shows 100% progress
 * and either a button to view the paper (when paid for, or when packing is nonzero) or a buy
 * button. An unfinished exam works out its progress from a count stored on the device and offers
 * to continue. Continuing fetches the questions and opens the exam screen with request 1001, and
 * buying opens the order screen with request 1000. The list reloads when either screen returns.
 */
package com.mideno.jiaoyu.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyCertExamBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActExamGrades;
import com.mideno.jiaoyu.ui.exam.ActExaming;
import com.sing.MaterialProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class ActCertExam extends BaseActivity {
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.refresh_layout)
	MaterialRefreshLayout refreshLayout;
	@BindView(R.id.no_data)
	LinearLayout noData;

	private MyAdapter adapter;
	/**
	 * The adapter holds this same list instance, so request clears and refills it in place instead
	 * of replacing it.
	 */
	private List<MyCertExamBean> list = new ArrayList<>();

	/**
	 * Taken from the most recent list response and read later by exam and buy. Both stay zero
	 * until the first load succeeds.
	 */
	long score;
	double price;

	@Override
	protected int getViewLayout() {
		return R.layout.base_layout;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		_setTitle("我的模拟考题");
		setStatue(noData, recyclerView);

		adapter = new MyAdapter(this, list, R.layout.row_cert_exam);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		refreshLayout
				.setMaterialRefreshListener(new MaterialRefreshListener() {
					@Override
					public void onRefresh(MaterialRefreshLayout refreshLayout) {
						request();
					}
				});

		// Loads once on open; pull to refresh calls the same method.
		request();
	}

	private void request() {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, refreshLayout).tag(TAG)
				.parms(new ParmsBean("token", token))
				.url("https://api.example/?service=User.GetMyCertExam")
				.setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						score = result.getLong("score");
						price = result.getDouble("price");
						// The "exam" array in the response becomes the rows.
						List<MyCertExamBean> dataList = JSON.parseArray(result
								.get("exam").toString(), MyCertExamBean.class);
						list.clear();
						list.addAll(dataList);
						// The adapter is notified only when setHaveData returns true; the argument
						// passed is whether any rows arrived.
						if (setHaveData(list.size() > 0)) {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	class MyAdapter extends BaseAdapter<MyCertExamBean> {

		public MyAdapter(Context context, List<MyCertExamBean> data, int layoutID) {
			super(context, data, layoutID);
		}

		@Override
		protected void bindData(BaseViewHolder holder,
				MyCertExamBean item, int pos) {
			holder.setText(R.id.tv_subject, item.subject).setText(
					R.id.tv_total, "共" + item.c + "题");
			// isfinish equal to 1 marks a finished exam; every other value takes the in-progress
			// branch.
			if (item.isfinish == 1) {
				holder.setText(R.id.tv_progress, "当前进度100%");
				((MaterialProgressBar) holder.getView(R.id.progress_bar))
						.setProgress(100);
				holder.setText(R.id.tv_finish_num, "已完成" + item.c);

				// A finished exam can be viewed when it was paid for or when packing is nonzero;
				// otherwise the button offers to buy it.
				if (item.ispay == 1 || item.packing != 0) {
					holder.setText(R.id.tv_btn, "查看试卷");
					holder.setOnChildClickListener(R.id.tv_btn, v -> {
						lookAnswer(item);
					});
				} else {
					holder.setText(R.id.tv_btn, "购买");
					holder.setOnChildClickListener(R.id.tv_btn, v -> {
						buy(item);
					});
				}
			} else {
				// The number of questions done is read from shared preferences under "type3," plus
				// the exam id, and is 0 when nothing is stored.
				int doNumber = (Integer) SharedPreferencesUtil.get(
						"type3," + item.examid, 0);
				// The maths is integer-only and truncates. For example, 7 done out of c=30 gives
				// 700/30 = 23, so the label reads "23%" and the bar is set to 23.
				int procent = doNumber * 100;
				String p = procent / item.c + "%";

				holder.setText(R.id.tv_progress, "当前进度"
						+ (p.contains(".") ? p.substring(0, p.indexOf(".")) + "%"
								: p));
				((MaterialProgressBar) holder.getView(R.id.progress_bar))
						.setProgress(procent / item.c);
				holder.setText(R.id.tv_finish_num, "已完成" + doNumber);
				holder.setText(R.id.tv_btn, "继续做题");
				holder.setOnChildClickListener(R.id.tv_btn, v -> {
					exam(item);
				});
			}
		}
	}

	/**
	 * Fetches the exam's question list with the token and exam id. It then opens the exam screen
	 * for request 1001, passing the price, the score, the exam id, a subject object holding only
	 * the name, the questions, and mode 4.
	 */
	private void exam(MyCertExamBean item) {
		String token = (String) SharedPreferencesUtil.get("token", "");
		new RequestUtils(this, null).tag(TAG)
				.parms(new ParmsBean("token", token))
				.parms(new ParmsBean("examid", item.examid))
				.url("https://api.example/?service=User.GetMyCertExamS")
				.setCallBack(false, new RequestCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						List<Example> list = JSON.parseArray(
								result.getString("lib"), Example.class);

						Bundle bundle = new Bundle();
						// The price passed is 0 whenever packing is nonzero, which matches rows
						// with packing showing the view button instead of buy.
						bundle.putDouble("intent_value_a",
								item.packing == 0 ? price : 0);
						bundle.putLong("intent_value_b", score);
						bundle.putInt("intent_value_c", item.examid);
						MyCertBean.SubjectsBean s = new MyCertBean.SubjectsBean();
						s.name = item.subject;
						bundle.putSerializable("intent_value_d", s);
						bundle.putSerializable("intent_value_e",
								(Serializable) list);
						bundle.putInt("intent_value_f", 4);
						ContextHandler.toActivity(ActExaming.class, 1001,
								bundle);
					}
				});
	}

	/**
	 * Opens the grades screen with the subject, the exam id and the certificate type, so that
	 * screen knows which category to load.
	 */
	private void lookAnswer(MyCertExamBean item) {
		Bundle bundle = new Bundle();
		bundle.putString("intent_value_a", item.subject);
		bundle.putInt("intent_value_b", item.examid);
		bundle.putInt("intent_value_c", ActMyExam.TYPE_CERTIFICATE);
		ContextHandler.toActivity(ActExamGrades.class, bundle);
	}

	/**
	 * Uses the same keys as exam, but d carries the subject as a plain string and no question list
	 * is sent. The result comes back under request 1000.
	 */
	private void buy(MyCertExamBean item) {
		Bundle bundle = new Bundle();
		bundle.putDouble("intent_value_a", price);
		bundle.putLong("intent_value_b", score);
		bundle.putInt("intent_value_c", item.examid);
		bundle.putString("intent_value_d", item.subject);
		bundle.putInt("intent_value_f", 4);
		ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an order, the list reloads only on RESULT_OK. After an exam it reloads whatever
		// the result, so rows are bound again and read the stored progress afresh.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			request();
		} else if (requestCode == 1001) {
			request();
		}
	}

}
