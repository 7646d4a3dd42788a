/*
 * Shows a mock-exam screen with two tabs, chosen through the shared static MainActivity.exam_page
 * (0 or 1), and lists the subjects of one certificate per tab. Each call to request posts the
 * stored token and a fid that depends on the tab. On success it stores the profile fields and
 * score, replaces certList, and lets doCert pick the certificate at choose1 or choose2 to fill
 * list, which MyAdapter renders. The title popup changes that index and list in place without a
 * new request. Tapping a subject opens a payment dialog when its certificate is packaged and
 * unpaid, and otherwise starts the exam with the profile map and the subject.
 */
package com.mideno.jiaoyu.ui.exam;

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
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.common.PopLibraryCert;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;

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
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

public class FragExamTemp extends BaseFragment {

    private final String TAG = FragExamTemp.class.getSimpleName();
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
    @BindView(R.id.iv_advert)
    ImageView ivAdvert;
    private MyAdapter adapter;
    /**
     * Profile values from the last successful response; they are sent to the exam screen as a map
     * and are empty strings until a response arrives.
     */
    private String age = "", major = "", nickname = "", school = "", avatar = "", edu = "", gender = "", province = "";
    /**
     * These are copied from the matching certificate on each item tap and stay -1 until a tap
     * finds a match.
     */
    private int packing = -1;
    private int paystatus = -1;
    private int certId = -1;
    private int score = 0;
    /**
     * The same list instance is handed to each PopLibraryCert, so it is refilled in place rather
     * than reassigned.
     */
    List<MyCertBean> certList = new ArrayList<>();
    /**
     * Each tab keeps its own selected certificate index, choose1 for tab 0 and choose2 for tab 1,
     * so switching tabs restores that tab's choice.
     */
    private int choose1 = 0;
    private int choose2 = 0;
    /**
     * These are the adapter's rows. They hold SubjectsBean items, the only type bindData renders.
     */
    private List<Object> list = new ArrayList<>();

    @Override
    protected void init(View v) {
        // Grows the toolbar by the status bar height and pads its top by the same amount, so the
        // toolbar content sits below the status bar.
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height += Utils.getStatusBarHeight(getActivity());
        toolbar.setLayoutParams(params);
        toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        _setHindBack();
        setStatue(noData, recyclerView);
        _setTitle("模拟考试");
        _setTitleIcon(View.VISIBLE);
        toolbar.findViewById(R.id.iv_right).setVisibility(View.GONE);
        // Request code 1000 is matched in onActivityResult, which resets the index and reloads.
        _setRight("修改专业", view -> startActivityForResult(new Intent(getActivity(), ActChangeCert.class), 1000));
        GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_certificate, ivAdvert);
        // The tab indicator is restored from the static exam_page, which lives outside this
        // fragment.
        if (MainActivity.exam_page == 0) {
            tvSelf.setSelected(true);
            vSelf.setVisibility(View.VISIBLE);
            tvCert.setSelected(false);
            vCert.setVisibility(View.GONE);
        } else {
            tvSelf.setSelected(false);
            vSelf.setVisibility(View.GONE);
            tvCert.setSelected(true);
            vCert.setVisibility(View.VISIBLE);
        }
        // The click lambda drops position and flag and passes only the tapped item on.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_exam, (position, item, flag) -> onItemClick(item));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // This is the first load. Pull-to-refresh runs the same request.
        request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the current tab's index is reset to 0, because the certificate list may have
        // changed. The other tab keeps its index until doCert clamps it.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)) {
            if (MainActivity.exam_page == 0) {
                choose1 = 0;
            } else {
                choose2 = 0;
            }
            request();
        }
    }

    private void onItemClick(Object o) {
        // Without loaded certificates there is nothing to match the subject against, so the tap
        // does nothing.
        if (certList == null || certList.size() < 1) {
            return;
        }
        MyCertBean.SubjectsBean subjectsBean = (MyCertBean.SubjectsBean) o;
        // Finds the subject's certificate by cert_id. If several certificates share that id, the
        // last one wins.
        for (int i = 0, size = certList.size(); i < size; i++) {
            if (subjectsBean.cert_id == certList.get(i).certId) {
                packing = certList.get(i).packing;
                paystatus = certList.get(i).paystatus;
                certId = certList.get(i).certId;
            }
        }
        // Example: packing 2 with paystatus 0 shows the payment dialog, while packing 0, or any
        // nonzero paystatus, goes straight to the exam.
        if ((packing != 0) && (paystatus == 0)) {
            new MaterialDialog.Builder(getActivity(), getChildFragmentManager()).setTitle("提示").setMsg("该套题需要先支付").setOnButtonClickListener((dailog, which) -> {
                // Only button index 1 opens the order screen. Any other button just closes the
                // dialog.
                if (which == 1) {
                    Bundle bundle = new Bundle();
                    // packing is stored as a double and score as a long, so the order screen must
                    // read them with those types.
                    bundle.putDouble("intent_value_a", packing);
                    bundle.putLong("intent_value_b", score);
                    bundle.putInt("intent_value_c", certId);
                    bundle.putString("intent_value_d", subjectsBean.name);
                    bundle.putInt("intent_value_f", 3);
                    ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
                }
            }).create().show();
        } else {
            // The map carries the profile fields from the last response. HashMap is Serializable,
            // so the cast holds.
            Map<String, String> map = new HashMap<>();
            map.put("age", age);
            map.put("nickname", nickname);
            map.put("avatar", avatar);
            map.put("gender", gender);
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_value_a", (Serializable) map);
            bundle.putSerializable("intent_value_b", subjectsBean);
            ContextHandler.toActivity(ActStartCertExam.class, bundle);
        }
    }

    @OnClick(R.id.ll_self)
    public void self() {
        // Tapping the tab that is already active does nothing, so no extra request is sent.
        if (MainActivity.exam_page == 0) {
            return;
        }
        MainActivity.exam_page = 0;
        tvSelf.setSelected(true);
        vSelf.setVisibility(View.VISIBLE);
        tvCert.setSelected(false);
        vCert.setVisibility(View.GONE);
        request();
    }

    @OnClick(R.id.ll_cert)
    public void cert() {
        if (MainActivity.exam_page == 1) {
            return;
        }
        MainActivity.exam_page = 1;
        tvSelf.setSelected(false);
        vSelf.setVisibility(View.GONE);
        tvCert.setSelected(true);
        vCert.setVisibility(View.VISIBLE);
        request();
    }

    private void request() {
        // When not logged in, no request is made and the list keeps whatever it showed before.
        if (!MyApplication.getInstance().isLogin(null)) {
            return;
        }
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(getActivity(), refreshLayout);
        requestUtils.tag(TAG);
        requestUtils.parms(new ParmsBean("token", token));
        // Tab 0 sends fid 1 and tab 1 sends fid 5.
        requestUtils.parms(new ParmsBean("fid", MainActivity.exam_page == 0 ? 1 : 5));
        requestUtils.url("https://api.example/?service=Exam.getCertExamNew");
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                // list is emptied first because doCert only appends to it.
                list.clear();
                nickname = object.getString("nickname");
                gender = object.getString("gender");
                avatar = object.getString("avatar");
                age = object.getString("age");
                score = object.getInteger("score");
                // The cert field is turned back into text and parsed as a MyCertBean array. Its
                // items then replace certList's contents, keeping the same list object.
                List<MyCertBean> tmp = JSON.parseArray(object.get("cert").toString(), MyCertBean.class);
                certList.clear();
                certList.addAll(tmp);
                doCert();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void doCert() {
        // With no certificates, list stays empty and the title and title listener are left as they
        // were.
        if (certList == null || certList.size() < 1) {
            return;
        }
        if (MainActivity.exam_page == 0) {
            // An index that the new cert list is too short for goes back to 0.
            if (choose1 >= certList.size()) {
                choose1 = 0;
            }
            // Example: with 3 certificates and choose1 = 4 from an earlier, longer list, the index
            // becomes 0 and the first certificate's title and subjects are shown.
            _setTitle(certList.get(choose1).cert);
            list.addAll(certList.get(choose1).subjects);
        } else {
            if (choose2 >= certList.size()) {
                choose2 = 0;
            }
            _setTitle(certList.get(choose2).cert);
            list.addAll(certList.get(choose2).subjects);
        }
        // The listener is set again on every load. The popup writes the picked index into the
        // active tab's choose field and rebuilds list from that certificate without a network
        // call.
        _setTitleListener(view -> new PopLibraryCert(certList, getActivity(), toolbar, (position, item, flag) -> {
            if (MainActivity.exam_page == 0) {
                choose1 = position;
            } else {
                choose2 = position;
            }
            MyCertBean tmp = (MyCertBean) item;
            _setTitle(tmp.cert);
            list.clear();
            list.addAll(tmp.subjects);
            // The adapter is notified only when setHaveData returns true for the given flag.
            if (setHaveData(list.size() > 0)) {
                adapter.notifyDataSetChanged();
            }
        }));
        if (setHaveData(!(list.size() <= 0))) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.iv_advert)
    public void advert() {
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", "咨询");
        bundle.putString("intent_value_b", "http://www.web.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }


    @Override
    protected int getViewLayout() {
        return R.layout.frag_library_temp;
    }

    class MyAdapter extends BaseAdapter<Object> {
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Object item, int position) {
            // Items that are not SubjectsBean leave the row's views as they were inflated.
            if (item instanceof MyCertBean.SubjectsBean) {
                MyCertBean.SubjectsBean tmp = (MyCertBean.SubjectsBean) item;
                holder.getView(R.id.tv_progress).setVisibility(View.GONE);
                // Only the tv_look child reports clicks, passing flag 1. The fragment's listener
                // uses only the item.
                holder.setText(R.id.tv_name, tmp.name).setText(R.id.tv_num, "由AI大数据计算").setOnChildClickListener(R.id.tv_look, view -> listener.OnClock(position, tmp, 1));
                holder.getView(R.id.tv_look).setSelected(true);
            }
        }
    }
}
