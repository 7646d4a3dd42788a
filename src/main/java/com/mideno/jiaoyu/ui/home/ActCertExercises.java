/*
 * Lists the user's certificate exam-paper collections. The first row is a profile header, and each
 * following row is a certificate that expands to show its subjects. request() loads the
 * certificates and profile fields, puts a null placeholder at index 0 for the header, expands the
 * first certificate and rebinds the list. Pull-to-refresh and a RESULT_OK return from the
 * certificate editor (code 1000) both re-run it. Tapping a subject sends its id, the certificate's
 * packing, pay status and id, the subject name and the profile score to ActCertExercisesList.
 */
package com.mideno.jiaoyu.ui.home;

import android.app.Activity;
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

/**
 * 我的资格证真题集
 */
public class ActCertExercises extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    private List<MyCertBean> list = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * Profile fields read only by the header row; request() fills them before notifying the
     * adapter.
     */
    private String age = "";
    private String nickname = "";
    private String avatar = "";
    private String gender = "";
    /**
     * Read from the response and passed on to the subject list as intent_value_f.
     */
    private int score;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle state) {
        _setBack(view -> finish());
        _setTitle("我的资格证真题集");
        _setRight("修改专业", view -> ContextHandler.toActivity(ActChangeCert.class, 1000));
        // The layout passed here is only a default; MyAdapter registers as multiTypeSupport, so
        // each row's layout comes from getLayoutId.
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
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            request();
        }
    }

    /**
     * Binds two row kinds: the header at position 0 and certificate rows after it.
     */
    class MyAdapter extends BaseAdapter<MyCertBean> implements BaseAdapter.MultiTypeSupport<MyCertBean> {
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<MyCertBean> list, int layoutId) {
            super(context, list, layoutId);
            // Registering itself lets the base adapter ask getLayoutId for every position.
            multiTypeSupport = this;
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindData(BaseViewHolder holder, final MyCertBean data, final int position) {
            // The header ignores data, which is the null placeholder, and binds from the
            // activity's profile fields instead.
            if (position == 0) {
                // Gender "0" gives 女, "1" gives 男, anything else gives nothing; age "25" becomes
                // "/25岁", so the line reads, for example, "男/25岁".
                String sex = "0".equals(gender) ? "女" : "1".equals(gender) ? "男" : "", ageText = age == null ? "" : ("/" + age + "岁");
                GlideUtil.loadHead(avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, nickname).setText(R.id.tv_sex_age, sex + ageText);
            } else {
                holder.setText(R.id.tv_name, data.cert);
                LinearLayout parent = holder.getView(R.id.parent);
                ImageView show = holder.getView(R.id.iv_show);
                if (data.isShow) {
                    parent.setVisibility(View.VISIBLE);
                    show.setBackgroundResource(R.mipmap.arrow_up);
                } else {
                    parent.setVisibility(View.GONE);
                    show.setBackgroundResource(R.mipmap.arrow_down);
                }
                // The title and the arrow both flip isShow on the bean and rebind only this row;
                // the state lives on the bean until the next request replaces the list.
                holder.setOnChildClickListener(R.id.tv_name, v -> {
                    data.isShow = !data.isShow;
                    MyAdapter.this.notifyItemChanged(position);
                });
                show.setOnClickListener(v -> {
                    data.isShow = !data.isShow;
                    MyAdapter.this.notifyItemChanged(position);
                });
                // Recycled rows still hold the previous certificate's subject views, so they are
                // cleared first to avoid duplicates.
                parent.removeAllViews();
                for (int i = 0; i < data.subjects.size(); i++) {
                    MyCertBean.SubjectsBean subjects = data.subjects.get(i);
                    View row = inflater.inflate(R.layout.row_cert_exam_2, null);
                    TextView tvTitle = row.findViewById(R.id.tv_title);
                    TextView tvStatus = row.findViewById(R.id.tv_progress);
                    // The progress label is not used on this screen.
                    tvStatus.setVisibility(View.GONE);
                    tvTitle.setText(subjects.name);
                    // The subject's own name is what goes into the certName parameter.
                    tvTitle.setOnClickListener(v -> startExam(subjects,data.packing,data.paystatus,data.certId,subjects.name));
                    parent.addView(row);
                }
            }
        }

        @Override
        public int getLayoutId(MyCertBean data, int position) {
            if (position == 0) {
                return R.layout.base_cert_info_top;
            } else {
                return R.layout.row_cert_exam_example;
            }
        }
    }

    /**
     * Packs the extras under keys intent_value_a to intent_value_f, which
     * ActCertExercisesList.init reads back in the same order and with the same types.
     */
    private void startExam(MyCertBean.SubjectsBean item,int packing,int payStatus,int certId,String certName) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_value_a", item.id);
        bundle.putInt("intent_value_b", packing);
        bundle.putInt("intent_value_c", payStatus);
        bundle.putInt("intent_value_d", certId);
        bundle.putString("intent_value_e", certName);
        bundle.putInt("intent_value_f", score);
        ContextHandler.toActivity(ActCertExercisesList.class, bundle);
    }

    /**
     * Back closes the screen through ContextHandler rather than the default back handling.
     */
    @Override
    public void onBackPressed() {
        ContextHandler.finish();
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout).tag(TAG).parms(new ParmsBean("token", token))
                .url("https://app.example/?service=Home.GetMycertYearS")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Data is marked present even when the cert array is empty, because the
                        // header row is always shown.
                        setHaveData(true);
                        list.clear();
                        // index 0 is the header row
                        list.add(null);
                        list.addAll(JSON.parseArray(object.get("cert").toString(), MyCertBean.class));
                        // A size above 1 means at least one certificate exists; the first one, at
                        // index 1, starts expanded.
                        if (list.size() > 1) {
                            list.get(1).isShow = true;
                        }
                        age = object.getString("age");
                        nickname = object.getString("nickname");
                        avatar = object.getString("avatar");
                        gender = object.getString("gender");
                        // The Integer value is unboxed into the int field that startExam forwards.
                        score = object.getInteger("score");
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
