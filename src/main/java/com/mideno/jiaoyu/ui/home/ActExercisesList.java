/*
 * Shows past exam question sets in two tabs, self-taught and certificate, with the active tab held
 * in the static MainActivity.exercises (0 or 1), which init resets and the two tab handlers flip.
 * request() posts the stored token to the endpoint for the active tab; its callback refills the
 * shared list with self-study subjects directly, or hands the certificate reply to doCert, which
 * also wires a title popup for switching certificates. MyAdapter binds both bean kinds into one
 * row layout and reports taps with a type flag to onItemClick. For certificate subjects,
 * onItemClick checks the payment state of the matching certificate before opening either a pay
 * dialog or the certificate exercise list. A RESULT_OK return for request code 1000 reloads the
 * data.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.common.PopLibraryCert;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

/**
 * 历年真题列表
 */
public class ActExercisesList extends BaseActivity {

    /**
     * Empty-state view, paired with recyclerView through setStatue in init.
     */
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.iv_advert)     ImageView          ivAdvert;
    @BindView(R.id.tv_self)       TextView           tvSelf;
    @BindView(R.id.v_self)        View               vSelf;
    @BindView(R.id.ll_self)       LinearLayout       llSelf;
    @BindView(R.id.tv_cert)       TextView           tvCert;
    @BindView(R.id.v_cert)        View               vCert;
    @BindView(R.id.ll_cert)       LinearLayout       llCert;
    @BindView(R.id.recycler_view) RecyclerView       recyclerView;
    @BindView(R.id.refresh_layout)MaterialRefreshLayout refreshLayout;

    private MyAdapter adapter;

    /**
     * Points value from the latest certificate-tab reply, forwarded to the order and certificate
     * list screens; it stays 0 until such a reply arrives.
     */
    private int score = 0;

    /**
     * Certificates from the latest certificate-tab reply; onItemClick finds a subject's
     * certificate here by id, and the title popup lists them. Each reply replaces this reference
     * rather than refilling it.
     */
    List<MyCertBean> certList = new ArrayList<>();

    /**
     * Typed Object because it holds MyStudyBean rows in tab 0 and MyCertBean.SubjectsBean rows in
     * tab 1. The adapter keeps this same instance, so it is cleared and refilled in place, never
     * reassigned.
     */
    private List<Object> list = new ArrayList<>();

    //需要初始化的UI放到这里执行
    @Override protected void init(Bundle savedInstanceState) {
        setStatue(noData, recyclerView);
        // Resets the shared tab flag so the screen always opens on the self-taught tab, matching
        // the selection state set just below.
        MainActivity.exercises = 0;
        _setTitle("历年真题");
        // Opens the major editor or the certificate editor depending on the tab. Both use request
        // code 1000, so a successful change triggers a reload through onActivityResult.
        _setRight("修改专业", v -> {
            if (MainActivity.exercises == 0) {
                startActivityForResult(new Intent(ActExercisesList.this, ActChangeMajor.class), 1000);
            } else {
                startActivityForResult(new Intent(ActExercisesList.this, ActChangeCert.class), 1000);
            }
        });
        GlideUtil.loadImage(this, R.mipmap.library_banner_selftaught, ivAdvert);

        tvSelf.setSelected(true);
        vSelf.setVisibility(View.VISIBLE);
        tvCert.setSelected(false);
        vCert.setVisibility(View.GONE);

        // The adapter passes type 0 for MyStudyBean rows and 1 for certificate subjects.
        adapter = new MyAdapter(this, list, R.layout.row_exercises, (position, bean, type) -> {
            onItemClick(bean,type);
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });

        // Initial load; pull-to-refresh calls the same method.
        request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK){
            request();
        }
    }

    /**
     * Type 0 opens the self-study list by subject id. Otherwise the subject's certificate is found
     * in certList. For example, a subject with cert_id 5 matches certificate 5: with packing 30
     * and paystatus 0 a pay dialog appears; with paystatus 1 the certificate exercise list opens,
     * carrying packing 30 and paystatus 1.
     */
    private void onItemClick(Object obj,int type) {
        if (type == 0){
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", ((MyStudyBean)obj).id);
            ContextHandler.toActivity(ActSelfExamExercisesList.class,bundle);
        } else {
            MyCertBean.SubjectsBean subjectsBean = (MyCertBean.SubjectsBean) obj;
            MyCertBean certBean = null;
            int size = certList.size();
            // The loop does not break, so if several certificates share the id, the last match
            // wins.
            for (int i = 0 ; i < size ; i++){
                if (subjectsBean.cert_id == certList.get(i).certId)
                    certBean = certList.get(i);
            }
            if (certBean != null && certBean.packing != 0 && certBean.paystatus == 0) {
                MyCertBean finalCertBean = certBean;
                new MaterialDialog.Builder(ActExercisesList.this, getSupportFragmentManager())
                        .setTitle("提示")
                        .setMsg("该套题需要先支付")
                        .setOnButtonClickListener((dialog, which) -> {
                            // Only button value 1 leads on to the order screen; any other value
                            // does nothing here.
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putDouble("intent_value_a", finalCertBean.packing);
                                // score goes out as a long here but as an int under a different
                                // key when opening the certificate list.
                                bundle.putLong("intent_value_b", score);
                                bundle.putInt("intent_value_c", finalCertBean.certId);
                                bundle.putString("intent_value_d", subjectsBean.name);
                                bundle.putInt("intent_value_f", 3);
                                ContextHandler.toActivity(ActConfirmOrder.class,1000,bundle);
                            }
                        })
                        .create()
                        .show();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", subjectsBean.id);
            bundle.putInt("intent_value_b", certBean.packing);
            bundle.putInt("intent_value_c", certBean.paystatus);
            bundle.putInt("intent_value_d", certBean.certId);
            bundle.putString("intent_value_e", certBean.cert);
            bundle.putInt("intent_value_f", score);
            ContextHandler.toActivity(ActCertExercisesList.class, bundle);
        }
    }

    @OnClick(R.id.ll_self)
    public void self(){
        // Tapping the tab that is already active does not refetch.
        if (MainActivity.exercises == 0) return;

        MainActivity.exercises = 0;

        GlideUtil.loadImage(this, R.mipmap.library_banner_selftaught, ivAdvert);

        tvSelf.setSelected(true);
        vSelf.setVisibility(View.VISIBLE);
        tvCert.setSelected(false);
        vCert.setVisibility(View.GONE);
        // Only the certificate tab has the certificate popup, so its title icon and listener are
        // removed here.
        _setTitleIcon(View.GONE);
        _setTitleListener(null);

        request();
    }

    @OnClick(R.id.ll_cert)
    public void cert(){
        if (MainActivity.exercises == 1) return;

        MainActivity.exercises = 1;

        GlideUtil.loadImage(this, R.mipmap.library_banner_certificate, ivAdvert);

        tvSelf.setSelected(false);
        vSelf.setVisibility(View.GONE);
        tvCert.setSelected(true);
        vCert.setVisibility(View.VISIBLE);
        // The icon shows at once, but its click listener is attached only by doCert once
        // certificate data arrives.
        _setTitleIcon(View.VISIBLE);

        request();
    }

    @Override protected int getViewLayout() {
        return R.layout.frag_library_new;
    }

    /**
     * 请求数据
     */
    private void request() {
        // Without a login nothing is requested, and the list keeps whatever it held before.
        if (!MyApplication.getInstance().isLogin(null)) return;
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this,refreshLayout);
        requestUtils.tag(TAG);
        requestUtils.parms(new ParmsBean("token", token));
        // The endpoint is chosen from the tab flag now. The callback re-reads the flag when the
        // reply arrives instead of capturing it here.
        if (MainActivity.exercises == 0) {
            requestUtils.url("https://edu.example/?service=Home.GetMystudyYearS");
        } else {
            requestUtils.url("https://edu.example/?service=Home.GetMycertYearS");
        }
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                // Clearing first makes every reply replace the rows rather than append to them.
                list.clear();
                if (MainActivity.exercises == 0){
                    setHaveData(true);
                    String major = object.getString("major");
                    // Falls back to the default title when the major text contains the
                    // not-selected marker.
                    _setTitle(major.contains("未选择") ? "历年真题" : major);
                    list.addAll(JSON.parseArray(object.get("mysubject").toString(), MyStudyBean.class));
                } else {
                    certList.clear();
                    score = object.getInteger("score");
                    certList = JSON.parseArray(object.get("cert").toString(), MyCertBean.class);
                    doCert();
                }
                // Notifies after either branch; doCert may already have notified once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With at least one certificate, the first one is shown: its name becomes the title and its
     * subjects fill the list. Picking another certificate in the popup swaps both. With an empty
     * or null certList the list stays cleared and setHaveData is not called here.
     */
    private void doCert() {
        if (certList != null && certList.size() >= 1){
            _setTitle(certList.get(0).cert);
            _setTitleIcon(View.VISIBLE);
            _setTitleListener(v -> {
                new PopLibraryCert(certList, ActExercisesList.this, toolbar, (position, bean, type) -> {
                    MyCertBean certBean = (MyCertBean) bean;
                    _setTitle(certBean.cert);
                    list.clear();
                    list.addAll(certBean.subjects);
                    // The adapter is notified only when setHaveData returns true.
                    if (setHaveData(list.size() > 0))
                        adapter.notifyDataSetChanged();
                });
            });
            list.addAll(certList.get(0).subjects);
            if (setHaveData(list.size() > 0 ? true : false)){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 广告事件
     */
    @OnClick(R.id.iv_advert)
    public void advert(){
        // The banner opens the shared web screen with a fixed title and page address.
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", "咨询");
        bundle.putString("intent_value_b", "http://www.consult.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }

    /**
     * 练习题列表Adapter
     */
    class MyAdapter extends BaseAdapter<Object>{

        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        /**
         * Rows of any other class get no text and no click listener.
         */
        @Override protected void bindData(BaseViewHolder holder, Object object, final int position) {
            if (object instanceof MyStudyBean){
                final MyStudyBean bean = (MyStudyBean) object;
                holder.setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setOnItemClickListener(itemView -> {
                            // position is the value captured at bind time.
                            listener.OnClock(position, bean,0);
                        });
            } else if (object instanceof MyCertBean.SubjectsBean){
                final MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) object;
                holder.setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setOnItemClickListener(itemView -> {
                            listener.OnClock(position, bean, 1);
                        });
            }
        }
    }
}
