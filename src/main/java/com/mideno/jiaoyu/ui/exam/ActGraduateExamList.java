/*
 * Shows the user's certificates as an expandable list, lets them pick one subject, and then either
 * opens the exam for that subject or, when the certificate's package is unpaid, offers to open an
 * order screen. request() fetches the profile and the certificates into list, placing them between
 * a leading null and a trailing null. MyAdapter maps those two nulls to the profile header and the
 * start button. A subject tap stores the selection in checkBean and in the adapter's check fields,
 * and the start button reads them and passes them to startExam. Returning from ActChangeCert or
 * ActConfirmOrder with RESULT_OK reloads the data.
 */
package com.mideno.jiaoyu.ui.exam;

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
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.util.GlideUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActGraduateExamList extends BaseActivity {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    private MyAdapter adapter;
    /**
     * Backing data shared with MyAdapter: after a load, index 0 and the last index hold null
     * placeholders and the certificates sit between them.
     */
    private List<MyCertBean> list = new ArrayList<>();
    /**
     * Profile fields from the last response, shown in the header row and forwarded to the exam
     * screen.
     */
    private String age = "", nickname = "", avatar = "", gender = "";
    /**
     * Score from the response, forwarded only to the order screen.
     */
    private int score;
    /**
     * Subject chosen by the last tap; it is reset to null on each load, and the start button
     * treats null as no selection.
     */
    private MyCertBean.SubjectsBean checkBean;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setBack(v -> finish());
        _setTitle("我的资格证");
        // Request code 1000 is also used for the order screen, so onActivityResult reloads after
        // either screen returns RESULT_OK.
        _setRight("修改专业", v -> ContextHandler.toActivity(ActChangeCert.class, 1000));
        adapter = new MyAdapter(this, list, R.layout.base_cert_info_top);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                ActGraduateExamList.this.request();
            }
        });
        setStatue(noData, recyclerView);
        request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        }
    }

    /**
     * Gates the exam on payment: a nonzero packing with paystatus 0 shows a dialog and returns,
     * and only button index 1 opens ActConfirmOrder with the packing (as a double), score,
     * certificate id and name. Otherwise the profile fields go as a serializable map, together
     * with the chosen subject, to ActStartCertExam. Example: packing 30 with paystatus 0 shows the
     * dialog, while packing 0 goes straight to the exam whatever paystatus is.
     */
    private void startExam(MyCertBean.SubjectsBean map, int checkPacking, int checkPaystatus, int checkCertId, String checkName) {
        if (checkPacking != 0 && 0 == checkPaystatus) {
            new MaterialDialog.Builder(ActGraduateExamList.this, getSupportFragmentManager())
                    .setTitle("提示")
                    .setMsg("该套题需要先支付")
                    .setOnButtonClickListener((dialog, which) -> {
                        if (1 == which) {
                            Bundle data = new Bundle();
                            data.putDouble("intent_value_a", checkPacking);
                            data.putLong("intent_value_b", score);
                            data.putInt("intent_value_c", checkCertId);
                            data.putString("intent_value_d", checkName);
                            data.putInt("intent_value_f", 3);
                            ContextHandler.toActivity(ActConfirmOrder.class, 1000, data);
                        }
                    })
                    .create()
                    .show();
            return;
        }
        Map<String, String> info = new HashMap<>();
        info.put("age", age);
        info.put("nickname", nickname);
        info.put("avatar", avatar);
        info.put("gender", gender);

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", (Serializable) info);
        bundle.putSerializable("intent_value_b", map);
        ContextHandler.toActivity(ActStartCertExam.class, bundle);
    }

    @Override
    public void onBackPressed() {
        ContextHandler.finish();
    }

    /**
     * Renders three row kinds chosen by getLayoutId. The check fields are written in the same
     * handler that sets checkBean, so while checkBean is non-null they describe the certificate
     * that owns it.
     */
    class MyAdapter extends BaseAdapter<MyCertBean> implements BaseAdapter.MultiTypeSupport<MyCertBean> {

        private LayoutInflater inflater;
        private int checkPacking;
        private int checkPaystatus;
        private int checkCertId;
        private String checkName;
        private List<MyCertBean> list;

        public MyAdapter(Context context, List<MyCertBean> list, int layoutId) {
            super(context, list, layoutId);
            multiTypeSupport = this;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyCertBean bean, int position) {
            // Header row: gender "0" and "1" map to the female and male labels, and any other
            // value maps to none. Age is appended after a slash when non-null, so gender "1" with
            // age "25" gives the male label followed by "/25岁".
            if (0 == position) {
                String sex = "";
                if (gender.equals("0")) {
                    sex = "女";
                } else if (gender.equals("1")) {
                    sex = "男";
                }
                GlideUtil.loadHead(avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, nickname)
                        .setText(R.id.tv_sex_age, sex + (age == null ? "" : "/" + age + "岁"));
            } else if (list.size() - 1 == position) {
                holder.setOnChildClickListener(R.id.tv_start, view -> {
                    if (checkBean == null) {
                        ToastUtil.showShort("请选择要考试的科目");
                        return;
                    }
                    startExam(checkBean, checkPacking, checkPaystatus, checkCertId, checkName);
                });
            } else {
                holder.setText(R.id.tv_name, bean.cert);
                LinearLayout parent = holder.getView(R.id.parent);
                ImageView ivShow = holder.getView(R.id.iv_show);
                // isShow lives on the bean, so the expanded state survives rebinding and
                // recycling; the title and the arrow both toggle it and rebind only this row.
                if (bean.isShow) {
                    parent.setVisibility(View.VISIBLE);
                    ivShow.setBackgroundResource(R.mipmap.arrow_up);
                } else {
                    parent.setVisibility(View.GONE);
                    ivShow.setBackgroundResource(R.mipmap.arrow_down);
                }
                holder.setOnChildClickListener(R.id.tv_name, view -> {
                    bean.isShow = !bean.isShow;
                    notifyItemChanged(position);
                });
                ivShow.setOnClickListener(view -> {
                    bean.isShow = !bean.isShow;
                    notifyItemChanged(position);
                });
                // A recycled row still holds the subject views from its previous binding, so they
                // are cleared before the subjects are inflated again.
                parent.removeAllViews();
                for (int i = 0; i < bean.subjects.size(); i++) {
                    MyCertBean.SubjectsBean chapterBean = bean.subjects.get(i);
                    View view = inflater.inflate(R.layout.row_cert_exam_1, null);
                    TextView tv_title = view.findViewById(R.id.tv_title);
                    TextView tv_test = view.findViewById(R.id.tv_test);
                    tv_title.setText(chapterBean.name);
                    tv_test.setSelected(chapterBean.isCheck);
                    tv_test.setOnClickListener(v -> {

                        // Keeps a single selection across all certificates: every subject's
                        // isCheck is cleared, skipping the null placeholders, before the tapped
                        // subject is set.
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j) != null) {
                                for (int k = 0; k < list.get(j).subjects.size(); k++) {
                                    list.get(j).subjects.get(k).isCheck = false;
                                }
                            }
                        }
                        chapterBean.isCheck = true;
                        checkBean = chapterBean;
                        // list.get(position) is this row's certificate, so the payment state and
                        // identity stored for the start button come from the certificate that owns
                        // the tapped subject.
                        checkPacking = list.get(position).packing;
                        checkPaystatus = list.get(position).paystatus;
                        checkCertId = list.get(position).certId;
                        checkName = list.get(position).cert;
                        // Rebinds only the certificate rows and skips the header and button: with
                        // 3 certificates the list holds 5 entries and positions 1 to 3 are
                        // refreshed.
                        notifyItemRangeChanged(1, list.size() - 2);
                    });
                    parent.addView(view);
                }
            }

        }

        /**
         * Position 0 is checked first because the header item is also null; any other null item is
         * the trailing placeholder.
         */
        @Override
        public int getLayoutId(MyCertBean item, int position) {
            if (0 == position) {
                return R.layout.base_cert_info_top;
            } else if (item == null) {
                return R.layout.base_button;
            }
            return R.layout.row_cert_exam_example;
        }
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout).tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu-api.example/?service=Exam.GetCertExam")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The old selection points at beans that are about to be replaced, so it
                        // is dropped.
                        checkBean = null;
                        setHaveData(true);
                        list.clear();
                        // 首尾占位：头部个人信息与底部按钮
                        list.add(null);
                        list.addAll(JSON.parseArray(object.get("cert").toString(), MyCertBean.class));
                        // The first certificate starts expanded; with no certificates, only the
                        // two placeholders remain.
                        if (list.size() > 1) {
                            list.get(1).isShow = true;
                        }
                        list.add(null);
                        nickname = object.getString("nickname");
                        avatar = object.getString("avatar");
                        gender = object.getString("gender");
                        age = object.getString("age");
                        score = object.getInteger("score");
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
