/*
 * Shows the question-bank tab with two categories, self-study subjects and certificate subjects,
 * switched with ll_self and ll_cert. The chosen category lives in the static
 * MainActivity.library_page, so it survives across fragment instances and decides the banner,
 * title, right-button target and which service request() calls. request() runs on every resume, on
 * pull to refresh, on a category switch and after an OK result for request code 1000. Its callback
 * refills the shared list; for certificates, doCert picks one certificate from certList and lists
 * its subjects. Row taps go through onItemClick, which may ask for payment before opening
 * certificate practice.
 */
package com.mideno.jiaoyu.ui.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.common.PopLibraryCert;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

public class FragLibraryNew extends BaseFragment {

    private final String TAG = FragLibraryNew.class.getSimpleName();
    @BindView(R.id.iv_advert)
    ImageView ivAdvert;
    @BindView(R.id.tv_self)
    TextView tvSelf;
    @BindView(R.id.v_self)
    View vSelf;
    @BindView(R.id.ll_self)
    LinearLayout llSelf;
    @BindView(R.id.tv_cert)
    TextView tvCert;
    @BindView(R.id.v_cert)
    View vCert;
    @BindView(R.id.ll_cert)
    LinearLayout llCert;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    /**
     * Score from the certificate response, forwarded to the order screen when payment is needed.
     */
    private int score = 0;
    /**
     * Certificates from the last certificate response; onItemClick looks up a subject's
     * certificate here by id.
     */
    List<MyCertBean> certList = new ArrayList<>();
    /**
     * Index into certList of the certificate whose subjects are listed; it is kept across reloads
     * and reset to 0 by doCert when it falls out of range.
     */
    private int choose = 0;//证书分类
    private MyAdapter adapter;
    /**
     * Holds MyStudyBean items on the self-study tab or MyCertBean.SubjectsBean items on the
     * certificate tab; each successful response clears it before refilling, so after a load it
     * holds only one kind.
     */
    private List<Object> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.frag_library_new;
    }

    @Override
    protected void init(View mainView) {
        // Grows the toolbar by the status bar height and pads its top by the same amount, keeping
        // its content below the status bar.
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = params.height + Utils.getStatusBarHeight(getActivity());
        toolbar.setLayoutParams(params);
        toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        setStatue(noData, recyclerView);//初始化数据状态
        _setHindBack();
        _setTitle("题库");
        // Both targets use request code 1000, so returning OK from either change screen triggers a
        // reload through onActivityResult.
        _setRight("修改专业",v -> {
            if (MainActivity.library_page == 0)
                //自考
                startActivityForResult(new Intent(getActivity(), ActChangeMajor.class), 1000);
            else
                //证书
                startActivityForResult(new Intent(getActivity(), ActChangeCert.class), 1000);
        });
        // Restores the tab look for whatever category library_page already holds, since the static
        // value may have been set by an earlier instance.
        if (MainActivity.library_page == 0) {
            GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_selftaught, ivAdvert);
            tvSelf.setSelected(true);
            vSelf.setVisibility(View.VISIBLE);
            tvCert.setSelected(false);
            vCert.setVisibility(View.GONE);
        }
        else {
            GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_certificate, ivAdvert);
            tvSelf.setSelected(false);
            vSelf.setVisibility(View.GONE);
            tvCert.setSelected(true);
            vCert.setVisibility(View.VISIBLE);
        }
        // The listener's type argument is 0 for self-study rows and 1 for certificate rows, as set
        // in bindData.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_library, (position, data, type) -> onItemClick(data, type));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull to refresh reloads the current category; the first load comes from onResume,
        // because init makes no request.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            request();
        }
    }

    /**
     * @param data 跳转参数
     * @param type 自考还是证书
     */
    private void onItemClick(Object data, int type) {
        // Self-study subjects send their code and answered count d along with the id, name and
        // source value 1.
        if (type == 0) {
            MyStudyBean bean = (MyStudyBean) data;
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", bean.id);
            bundle.putString("intent_value_b", bean.name);
            bundle.putInt("intent_value_c", 1);
            bundle.putString("intent_value_d", bean.code);
            bundle.putInt("intent_value_e", bean.d);
            ContextHandler.toActivity(ActSelfExamExample.class, bundle);
        }
        else {
            MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) data;
            MyCertBean certBean = null;
            // Finds the subject's certificate by matching cert_id to certId. With duplicate ids
            // the last match wins; with no match certBean stays null and no payment is asked.
            for (int i = 0, size = certList.size(); i < size; i++) {
                if (bean.cert_id == certList.get(i).certId) {
                    certBean = certList.get(i);
                }
            }
            // Payment is required only for a certificate with a non-zero packing value and a
            // paystatus of 0.
            boolean needPay = certBean != null && certBean.packing != 0 && certBean.paystatus == 0;//是否需要先支付后做题
            if (needPay) {
                // Copied into an effectively final local so the dialog lambda can use it.
                MyCertBean payBean = certBean;
                new MaterialDialog.Builder(getActivity(), getChildFragmentManager())
                        .setTitle("提示")
                        .setMsg("该套题需要先支付")
                        .setOnButtonClickListener((dialog, which) -> {
                            // Only button index 1 starts the order; any other button does nothing
                            // here.
                            if (which == 1) {
                                Bundle bundle = new Bundle();
                                // The order screen gets packing as a double, score widened to
                                // long, the certificate id, the subject name and the value 3 in
                                // intent_value_f, and is opened with request code 1000.
                                bundle.putDouble("intent_value_a", payBean.packing);
                                bundle.putLong("intent_value_b", score);
                                bundle.putInt("intent_value_c", payBean.certId);
                                bundle.putString("intent_value_d", bean.name);
                                bundle.putInt("intent_value_f", 3);
                                ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
                            }
                        })
                        .create()
                        .show();
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putInt("intent_value_a", bean.id);
                bundle.putString("intent_value_b", bean.name);
                // Subjects of free or paid-up certificates open practice with source value 3
                // instead of the self-study 1.
                bundle.putInt("intent_value_c", 3);
                bundle.putInt("intent_value_e", bean.d);
                ContextHandler.toActivity(ActSelfExamExample.class, bundle);
            }
        }
    }

    /**
     * Uses the single row_library layout for both kinds of item and picks the binding by the
     * item's class; an item of any other class leaves the row unbound.
     */
    class MyAdapter extends BaseAdapter<Object> {

        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> datas, int layoutId, OnItemClickListener listener) {
            super(context, datas, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(final BaseViewHolder helper, final Object data, int position) {
            if (data instanceof MyStudyBean) {
                //自考
                MyStudyBean bean = (MyStudyBean) data;
                String str;
                // No answered questions shows 0% without dividing. Otherwise the percentage is d /
                // c * 100 with no fraction digits; for example d = 2 and c = 6 gives 33.33, shown
                // as 33%.
                if (bean.d == 0)
                    str = "已学习0%";
                else {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    str = "已学习" + numberFormat.format((float) bean.d / (float) bean.c * 100) + "%";
                }
                helper
                        .setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setText(R.id.tv_progress, str)
                        .setOnChildClickListener(R.id.tv_look, v -> listener.OnClock(position, bean, 0));
                // The button shows the continue text once any question is answered (d > 0) and the
                // start text otherwise. Its selected state follows the same test, so recycled rows
                // are reset.
                TextView textView = helper.getView(R.id.tv_look);
                if (bean.d > 0) {
                    textView.setText("继续看题");
                    textView.setSelected(true);
                }
                else {
                    textView.setText("开始看题");
                    textView.setSelected(false);
                }
            }
            else if (data instanceof MyCertBean.SubjectsBean) {
                //证书
                MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) data;
                String str;
                // Same progress and button logic as the self-study branch; the click passes type
                // 1, so onItemClick treats the item as a certificate subject.
                if (bean.d == 0)
                    str = "已学习0%";
                else {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    str = "已学习" + numberFormat.format((float) bean.d / (float) bean.c * 100) + "%";
                }
                helper
                        .setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setText(R.id.tv_progress, str)
                        .setOnChildClickListener(R.id.tv_look, v -> listener.OnClock(position, bean, 1));
                TextView textView = helper.getView(R.id.tv_look);
                if (bean.d > 0) {
                    textView.setText("继续看题");
                    textView.setSelected(true);
                }
                else {
                    textView.setText("开始看题");
                    textView.setSelected(false);
                }
            }
        }
    }

    @OnClick(R.id.ll_self)
    public void self() {
        // Tapping the tab that is already active does nothing, so no reload happens.
        if (MainActivity.library_page == 0)
            return;
        MainActivity.library_page = 0;
        GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_selftaught, ivAdvert);
        tvSelf.setSelected(true);
        vSelf.setVisibility(View.VISIBLE);
        tvCert.setSelected(false);
        vCert.setVisibility(View.GONE);
        // The title icon and popup listener belong to the certificate tab, so they are removed
        // here.
        _setTitleIcon(View.GONE);
        _setTitleListener(null);
        // The list keeps showing the previous category until the response arrives and clears it.
        request();
    }

    @OnClick(R.id.ll_cert)
    public void cert() {
        if (MainActivity.library_page == 1)
            return;
        // The title popup listener is attached later by doCert, once the certificate response
        // arrives.
        MainActivity.library_page = 1;
        GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_certificate, ivAdvert);
        tvSelf.setSelected(false);
        vSelf.setVisibility(View.GONE);
        tvCert.setSelected(true);
        vCert.setVisibility(View.VISIBLE);
        _setTitleIcon(View.VISIBLE);
        request();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, which covers the first display and any return
        // from the practice or order screens.
        request();
    }

    private void request() {
        // Without a login nothing is requested and the list keeps whatever it held.
        if (!MyApplication.getInstance().isLogin(null))
            return;
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(getActivity(), refreshLayout);
        requestUtils
                .tag(TAG)
                .parms(new ParmsBean("token", token));
        if (MainActivity.library_page == 0)
            requestUtils.url("https://edu.example/?service=Home.GetMystudy");
        else
            requestUtils.url("https://edu.example/?service=Home.getMyCert");
        // Captures the category at send time, so a response that arrives after a tab switch can be
        // recognised and dropped.
        final int page = MainActivity.library_page;
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                if (page != MainActivity.library_page)
                    return;//已切换分类，此应答作废
                list.clear();
                if (MainActivity.library_page == 0) {
                    // Marks data as present even when the subject list on this tab is empty.
                    setHaveData(true);
                    //自学考试
                    String str = object.getString("major");
                    // Uses the major as the title unless it contains the not-selected marker, in
                    // which case the generic title is used.
                    _setTitle(str.contains("未选择") ? "题库" : str);
                    list.addAll(JSON.parseArray(object.get("mysubject").toString(), MyStudyBean.class));
                }
                else {
                    //证书
                    certList.clear();
                    score = object.getInteger("score");
                    // The parsed certificates replace certList before doCert reads it to choose a
                    // certificate and fill the list.
                    certList = JSON.parseArray(object.get("cert").toString(), MyCertBean.class);
                    doCert();
                }
                // Notified after both branches; on the certificate tab doCert may already have
                // notified once.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 证书处理
     */
    private void doCert() {
        // With no certificates the list stays cleared and the title and popup are left as they
        // were.
        if (certList == null || certList.size() < 1)
            return;
        // For example, choose = 2 with a new list of two certificates resets to 0, the first
        // certificate.
        if (choose >= certList.size())
            choose = 0;
        _setTitle(certList.get(choose).cert);
        _setTitleIcon(View.VISIBLE);
        // Each title tap builds a popup over the toolbar listing certList. Choosing an entry
        // stores its index in choose, so later reloads keep showing that certificate, and replaces
        // the list with that certificate's subjects.
        _setTitleListener(view -> new PopLibraryCert(certList, getActivity(), toolbar, (position, data, type) -> {
            choose = position;
            MyCertBean bean = (MyCertBean) data;
            _setTitle(bean.cert);
            list.clear();
            list.addAll(bean.subjects);
            if (setHaveData(list.size() > 0))
                adapter.notifyDataSetChanged();
        }));
        // request() cleared the list before calling doCert, so this adds only the chosen
        // certificate's subjects.
        list.addAll(certList.get(choose).subjects);
        if (setHaveData(list.size() > 0))
            adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_advert)
    public void advert() {
        // The banner opens the consult web page in ActCommonWeb, passing a title and the page
        // address.
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", "咨询");
        bundle.putString("intent_value_b", "http://www.consult.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }

}
