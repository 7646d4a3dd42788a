/*
 * Shows the signed-in user's certificates as one scrolling list. The first row is a profile
 * header; each later row is a certificate that expands to show its subjects with percent progress.
 * request() fills the profile fields and the shared list, and the adapter reads them when binding.
 * Data loads on start, on pull-to-refresh, and after a screen opened with request code 1000
 * returns RESULT_OK. Tapping a subject goes through startExam, which either asks for payment first
 * or opens the subject's question screen.
 */
package com.mideno.jiaoyu.ui.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class ActCertExamLibrary extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.no_data)
    LinearLayout noData;

    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    /**
     * Bound to the adapter as the same list instance, so request() only has to change it in place
     * and notify.
     */
    private MyAdapter adapter;
    /**
     * Index 0 always holds null as a placeholder for the header row, and certificates start at
     * index 1.
     */
    private List<MyCertBean> list = new ArrayList();
    /**
     * These profile values start empty, so the header binds blank text until the first response
     * arrives.
     */
    private String age = "";
    private String nickname = "";
    private String avatar = "";
    private String gender = "";
    /**
     * Sent to the order screen as a long when a paid subject is chosen.
     */
    private int score;


    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }


    @Override
    protected void init(Bundle savedInstanceState) {

        // Routes through the onBackPressed override, which finishes via ContextHandler rather than
        // calling super.
        _setBack(view -> {
            onBackPressed();
        });
        _setTitle("我的资格证");

        // Request code 1000 is checked in onActivityResult so the list reloads after the specialty
        // is changed.
        _setRight("修改专业", view -> {
            ContextHandler.toActivity(ActChangeCert.class, 1000);
        });

        // The layout passed here is only a default, because getLayoutId picks the real layout for
        // each position.
        adapter = new MyAdapter(this, list, R.layout.base_cert_info_top);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        setStatue(noData, recyclerView);
        request();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The certificate-change screen and the order screen are both opened with 1000, so a
        // successful return from either reloads the list.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        }
    }

    class MyAdapter extends sing.BaseAdapter<MyCertBean> implements BaseAdapter.MultiTypeSupport<MyCertBean> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<MyCertBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
            multiTypeSupport = this;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyCertBean item, int position) {

            // At position 0 the item is the null placeholder, so only the activity's profile
            // fields are used.
            if (position == 0) {
                // A gender of "0" or "1" picks one of two labels and any other value gives an
                // empty label; when age is null the "/age" suffix is left off.
                String sex = gender.equals("0") ? "女" : (gender.equals("1") ? "男" : "");
                GlideUtil.loadHead(avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, nickname)
                        .setText(R.id.tv_sex_age, sex + ((age == null ? "" : "/" + age + "岁")));
            } else {
                holder.setText(R.id.tv_name, item.cert);

                LinearLayout llSubjects = holder.getView(R.id.parent);
                ImageView ivArrow = holder.getView(R.id.iv_show);
                // isShow is kept on the bean, so expansion survives rebinding; the arrow image
                // follows the same flag.
                if (item.isShow) {
                    llSubjects.setVisibility(View.VISIBLE);
                    ivArrow.setBackgroundResource(R.mipmap.arrow_up);
                } else {
                    llSubjects.setVisibility(View.GONE);
                    ivArrow.setBackgroundResource(R.mipmap.arrow_down);
                }

                // The name and the arrow both toggle expansion, and notifyItemChanged rebinds only
                // this row.
                holder.setOnChildClickListener(R.id.tv_name, (v) -> {
                    item.isShow = !item.isShow;
                    notifyItemChanged(position);
                });

                ivArrow.setOnClickListener((v) -> {
                    item.isShow = !item.isShow;
                    notifyItemChanged(position);
                });

                // Rows are recycled, so old subject views must be cleared or they would pile up on
                // every rebind.
                llSubjects.removeAllViews();
                for (int i = 0; i < item.subjects.size(); i++) {
                    MyCertBean.SubjectsBean subjectsBean = item.subjects.get(i);
                    View inflate = inflater.inflate(R.layout.row_cert_exam_2, null);
                    TextView tvTitle = inflate.findViewById(R.id.tv_title);
                    TextView tvProgress = inflate.findViewById(R.id.tv_progress);
                    tvTitle.setText(subjectsBean.name);
                    // Integer percent of d over c, with c of 0 shown as 0. For example, d=3 and
                    // c=8 gives 300/8 = 37%.
                    int percent = subjectsBean.c == 0 ? 0 : (subjectsBean.d * 100 / subjectsBean.c);
                    tvProgress.setText(percent + "%");
                    tvProgress.setOnClickListener(v -> {
                        // Passes the certificate's packing and payment status so startExam can
                        // decide whether payment is needed.
                        startExam(subjectsBean, item.packing, item.paystatus, item.certId, subjectsBean.name);
                    });
                    tvTitle.setOnClickListener(v -> {
                        startExam(subjectsBean, item.packing, item.paystatus, item.certId, subjectsBean.name);
                    });
                    llSubjects.addView(inflate);
                }
            }
        }

        @Override
        public int getLayoutId(MyCertBean item, int position) {
            // The layout depends only on position, which matches the null header placeholder at
            // index 0.
            if (position == 0) {
                return R.layout.base_cert_info_top;
            } else {
                return R.layout.row_cert_exam_example;
            }
        }

    }

    /**
     * A nonzero pack with pay equal to 0 asks for payment before continuing; any other combination
     * opens the subject's questions directly.
     */
    private void startExam(MyCertBean.SubjectsBean item, int pack, int pay, int cert, String name) {
        if (pack != 0 && pay == 0) {
            new MaterialDialog.Builder(this, getSupportFragmentManager())
                    .setTitle("提示")
                    .setMsg("该套题需要先支付")
                    .setOnButtonClickListener((dialog, which) -> {
                        // Only button index 1 continues to the order screen; any other button just
                        // closes the dialog.
                        if (which == 1) {
                            Bundle b = new Bundle();
                            // pack is stored as a double under the same "a" key that the other
                            // branch uses for an int id, so each target screen reads the keys in
                            // its own way.
                            b.putDouble("intent_value_a", pack);
                            b.putLong("intent_value_b", score);
                            b.putInt("intent_value_c", cert);
                            b.putString("intent_value_d", name);
                            b.putInt("intent_value_f", 3);
                            ContextHandler.toActivity(ActConfirmOrder.class, 1000, b);
                        }
                    }).create().show();
        } else {
            Bundle b = new Bundle();
            // Opens the question screen with the subject id, the subject name and the fixed mode
            // value 3.
            b.putInt("intent_value_a", item.id);
            b.putString("intent_value_b", item.name);
            b.putInt("intent_value_c", 3);
            ContextHandler.toActivity(ActSelfExamExample.class, b);
        }
    }

    @Override
    public void onBackPressed() {
        ContextHandler.finish();
    }

    /**
     * 请求数据
     */
    private void request() {
        String token = ((String) SharedPreferencesUtil.get("token", ""));
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://api.example/?service=Home.getMyCert")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Called with true even when the cert array is empty, because the header
                        // row is still shown.
                        setHaveData(true);

                        nickname = jsonObject.getString("nickname");
                        avatar = jsonObject.getString("avatar");
                        gender = jsonObject.getString("gender");
                        age = jsonObject.getString("age");
                        score = jsonObject.getInteger("score");
                        List<MyCertBean> l = JSON.parseArray(jsonObject.get("cert").toString(), MyCertBean.class);

                        // Rebuilds the list as the header placeholder followed by the
                        // certificates, and expands the first certificate. For example, two
                        // certificates give a size of 3 with index 1 expanded.
                        list.clear();
                        list.add(null);
                        list.addAll(l);
                        if (list.size() > 1)
                            list.get(1).isShow = true;

                        // A full refresh is used because both the header data and every
                        // certificate row may have changed.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

}
