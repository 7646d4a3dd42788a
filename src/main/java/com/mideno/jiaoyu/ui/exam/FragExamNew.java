/*
 * Shows a mock-exam screen with two tabs, self-study and certificate, that share one RecyclerView
 * fed from an untyped item list. request() picks its endpoint from the static
 * MainActivity.exam_page, then stores the profile fields and either the study subjects or
 * certList. For certList, doCert() loads the subjects of the chosen certificate. Row taps reach
 * onItemClick with index 0 for self-study rows and 1 for certificate rows, which opens an exam, a
 * profile-completion dialog or a payment prompt. Screens opened with request code 1000 cause a
 * reload when they return RESULT_OK.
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
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.common.PerfectInfoDialog;
import com.mideno.jiaoyu.common.PopLibraryCert;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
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

public class FragExamNew extends BaseFragment {
    private final String TAG = FragExamNew.class.getSimpleName();
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.ll_self)
    LinearLayout llSelf;
    @BindView(R.id.tv_self)
    TextView tvSelf;
    @BindView(R.id.v_self)
    View vSelf;
    @BindView(R.id.ll_cert)
    LinearLayout llCert;
    @BindView(R.id.tv_cert)
    TextView tvCert;
    @BindView(R.id.v_cert)
    View vCert;
    @BindView(R.id.iv_advert)
    ImageView ivAdvert;
    private MyAdapter adapter;
    /**
     * Profile values start empty and are overwritten by each successful response; onItemClick
     * copies them into the map passed to the exam screens as intent_value_a.
     */
    private String age = "";

    private String major = "";
    private String nickname = "";
    private String school = "";
    private String avatar = "";
    private String edu = "";
    private String gender = "";
    private String province = "";
    /**
     * Set by onItemClick from the certList entry whose certId matches the tapped subject; when
     * nothing matches they keep their previous values, starting at -1.
     */
    private int packing = -1;
    private int paystatus = -1;
    private int certId = -1;
    /**
     * Taken from every response and handed to the order screen as a long.
     */
    private int score = 0;

    /**
     * Certificates from the latest certificate-tab response, each carrying its subjects, payment
     * flags and id; replaced as a whole on each such response.
     */
    List<MyCertBean> certList = new ArrayList<>();
    /**
     * Index into certList of the certificate whose subjects are listed; written by the title popup
     * and kept across reloads.
     */
    private int choose = 0;

    @Override
    protected int getViewLayout() {
        return R.layout.frag_library_new;
    }

    @Override
    protected void init(View view) {
        // The toolbar grows by the status bar height and gets the same top padding so its content
        // sits below the status bar, e.g. 56px plus a 24px bar gives 80px with 24px padding.
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += Utils.getStatusBarHeight(getActivity());
        toolbar.setLayoutParams(layoutParams);
        toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        _setHindBack();
        setStatue(noData, recyclerView);
        _setTitle("模拟考试");
        toolbar.findViewById(R.id.iv_right).setVisibility(View.GONE);
        // Opens the major editor on the self-study tab and the certificate editor otherwise; both
        // use code 1000 so onActivityResult reloads after RESULT_OK.
        _setRight("修改专业", view1 -> {
            if (MainActivity.exam_page == 0) {
                startActivityForResult(new Intent(getActivity(), ActChangeMajor.class), 1000);
            } else {
                startActivityForResult(new Intent(getActivity(), ActChangeCert.class), 1000);
            }
        });
        // Tab visuals follow MainActivity.exam_page, a static value that self() and cert() also
        // write, so the tab picked earlier is shown again.
        if (MainActivity.exam_page == 0) {
            GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_selftaught, ivAdvert);
            tvSelf.setSelected(true);
            vSelf.setVisibility(View.VISIBLE);
            tvCert.setSelected(false);
            vCert.setVisibility(View.GONE);
        } else {
            GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_certificate, ivAdvert);
            tvSelf.setSelected(false);
            vSelf.setVisibility(View.GONE);
            tvCert.setSelected(true);
            vCert.setVisibility(View.VISIBLE);
        }
        // The adapter works on the same list instance that request() and doCert() refill; the
        // callback drops the position and forwards the item with its tab index.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_exam, (position, item, index) -> onItemClick(item, index));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // First load; pull-to-refresh reruns the same request.
        request();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            request();
        }
    }

    private void onItemClick(Object o, int index) {
        if (index == 0) {
            //	跳转到考试界面，需要完善信息
            if (major.contains("未选择") || school.contains("未选择") || edu.contains("未选择") || province.contains("未选择")) {
                (new PerfectInfoDialog(getActivity(), "请完善资料", which -> {
                    if (which == 0) {
                        ContextHandler.toActivity(ActChangeMajor.class, 1000);
                    }
                })).show();
            } else {
                // HashMap is Serializable, so the raw map can go into the bundle through the cast.
                Map map = new HashMap();
                map.put("age", age);
                map.put("major", major);
                map.put("nickname", nickname);
                map.put("school", school);
                map.put("avatar", avatar);
                map.put("edu", edu);
                map.put("gender", gender);
                map.put("province", province);
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_value_a", (Serializable) map);
                bundle.putSerializable("intent_value_b", (MyStudyBean) o);
                ContextHandler.toActivity(ActStartExam.class, bundle);
            }
        } else {
            // With no certificates loaded there is nothing to match the subject against, so the
            // tap is ignored.
            if (certList == null || certList.size() < 1) {
                return;
            }
            MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) o;
            int size = certList.size();
            // The loop does not break, so if several certificates share the same id the last one's
            // flags are used.
            for (int i = 0; i < size; i++) {
                if (bean.cert_id == certList.get(i).certId) {
                    packing = certList.get(i).packing;
                    paystatus = certList.get(i).paystatus;
                    certId = certList.get(i).certId;
                }
            }
            // The exam opens when packing is 0 or paystatus is nonzero; e.g. packing 1 with
            // paystatus 0 shows the payment dialog instead.
            if (packing == 0 || paystatus != 0) {
                Map map = new HashMap();
                map.put("age", age);
                map.put("nickname", nickname);
                map.put("avatar", avatar);
                map.put("gender", gender);
                Bundle bundle = new Bundle();
                bundle.putSerializable("intent_value_a", (Serializable) map);
                bundle.putSerializable("intent_value_b", bean);
                ContextHandler.toActivity(ActStartCertExam.class, bundle);
            } else {
                new MaterialDialog.Builder(getActivity(), getChildFragmentManager())
                        .setTitle("提示")
                        .setMsg("该套题需要先支付")
                        .setOnButtonClickListener((dialog, which) -> {
                            // Only button index 1 opens the order screen, passing packing as a
                            // double, score as a long, certId, the subject name and the fixed
                            // value 3; code 1000 reloads after RESULT_OK.
                            if (which == 1) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putDouble("intent_value_a", packing);
                                bundle1.putLong("intent_value_b", score);
                                bundle1.putInt("intent_value_c", certId);
                                bundle1.putString("intent_value_d", bean.name);
                                bundle1.putInt("intent_value_f", 3);
                                ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle1);
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    //自修考试
    @OnClick(R.id.ll_self)
    public void self() {
        // Tapping the active tab does nothing, so no duplicate request is sent.
        if (MainActivity.exam_page == 0) {
            return;
        }
        MainActivity.exam_page = 0;
        GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_selftaught, ivAdvert);
        tvSelf.setSelected(true);
        vSelf.setVisibility(View.VISIBLE);
        tvCert.setSelected(false);
        vCert.setVisibility(View.GONE);
        // The title icon and popup belong to the certificate tab only, so both are removed here.
        _setTitleIcon(View.GONE);
        _setTitleListener(null);
        request();
    }

    //证书考试
    @OnClick(R.id.ll_cert)
    public void cert() {
        if (MainActivity.exam_page == 1) {
            return;
        }
        MainActivity.exam_page = 1;
        GlideUtil.loadImage(getActivity(), R.mipmap.library_banner_certificate, ivAdvert);
        tvSelf.setSelected(false);
        vSelf.setVisibility(View.GONE);
        tvCert.setSelected(true);
        vCert.setVisibility(View.VISIBLE);
        // The icon shows at once, but the title click listener is attached by doCert only after
        // the certificate response arrives.
        _setTitleIcon(View.VISIBLE);
        request();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void request() {
        // When isLogin returns false no request is made and the list keeps its current contents.
        if (!MyApplication.getInstance().isLogin(null)) {
            return;
        }
        // An absent token falls back to an empty string and is still sent.
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils utils = new RequestUtils(getActivity(), refreshLayout);
        utils.tag(TAG);
        utils.parms(new ParmsBean("token", token));
        final int page = MainActivity.exam_page;
        if (page == 0) {
            utils.url("https://api.example/?service=Exam.GetMystudyExam");
        } else {
            utils.url("https://api.example/?service=Exam.GetCertExam");
        }
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                // The list is cleared for both tabs; the certificate branch refills it inside
                // doCert.
                list.clear();
                nickname = object.getString("nickname");
                gender = object.getString("gender");
                avatar = object.getString("avatar");
                age = object.getString("age");
                score = object.getInteger("score");
                // The response is parsed by the tab it was asked for, even if the user switched
                // tabs while it was in flight.
                if (page == 0) {
                    // The self-study tab is always marked as having data, even when mysubject is
                    // empty.
                    setHaveData(true);
                    school = object.getString("school");
                    major = object.getString("major");
                    edu = object.getString("edu");
                    province = object.getString("province");
                    // The title shows the chosen major, or the default title while the major still
                    // contains "未选择".
                    _setTitle(major.contains("未选择") ? "模拟考试" : major);
                    list.addAll(JSON.parseArray(object.get("mysubject").toString(), MyStudyBean.class));
                } else {
                    certList.clear();
                    certList = JSON.parseArray(object.get("cert").toString(), MyCertBean.class);
                    doCert();
                }
                // Runs for both tabs; on the certificate tab doCert may already have notified.
                adapter.notifyDataSetChanged();
            }
        });
    }

    //证书考试处理
    private void doCert() {
        // With no certificates the list stays empty and the title is left as it was.
        if (certList == null || certList.size() < 1) {
            return;
        }
        // choose is kept across refreshes, and goes back to 0 when the new certList is shorter.
        if (choose >= certList.size()) {
            choose = 0;
        }
        _setTitle(certList.get(choose).cert);
        _setTitleIcon(View.VISIBLE);
        // The lambda's choose parameter shadows the field, hence this.choose; picking a
        // certificate swaps the list to that certificate's subjects.
        _setTitleListener(view -> new PopLibraryCert(certList, getActivity(), toolbar, (choose, o, i) -> {
            this.choose = choose;
            MyCertBean bean = (MyCertBean) o;
            _setTitle(bean.cert);
            list.clear();
            list.addAll(bean.subjects);
            // The adapter is notified only when setHaveData returns true.
            if (setHaveData(list.size() > 0)) {
                adapter.notifyDataSetChanged();
            }
        }));
        // Appends rather than replaces because onSuccess has already cleared the list.
        list.addAll(certList.get(choose).subjects);
        if (setHaveData(list.size() > 0)) {
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.iv_advert)
    public void advert() {
        // Opens the shared web screen with a title and a fixed help page address.
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", "咨询");
        bundle.putString("intent_value_b", "http://help.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }

    //自修考试的列表、证书考试列表适配器
    class MyAdapter extends BaseAdapter<Object> {
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Object item, int position) {
            if (item instanceof MyStudyBean) {
                MyStudyBean bean = (MyStudyBean) item;
                holder.getView(R.id.tv_progress).setVisibility(View.GONE);
                holder.setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setOnChildClickListener(R.id.tv_look, v -> listener.OnClock(position, bean, 0));
                holder.getView(R.id.tv_look).setSelected(true);
            } else if (item instanceof MyCertBean.SubjectsBean) {
                MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) item;
                holder.getView(R.id.tv_progress).setVisibility(View.GONE);
                holder.setText(R.id.tv_name, bean.name)
                        .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                        .setOnChildClickListener(R.id.tv_look, v -> listener.OnClock(position, bean, 1));
                holder.getView(R.id.tv_look).setSelected(true);
            }

        }
    }

    /**
     * Declared last, but field initializers run when the fragment is constructed, so the list
     * exists before init() builds the adapter.
     */
    private List<Object> list = new ArrayList<>();

}
