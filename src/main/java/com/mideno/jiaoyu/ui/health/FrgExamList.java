/*
 * Lists the question sets of one certificate exam for the logged-in user and sends each row either
 * to its exercises or to payment. init wires the adapter to the shared list and requests data at
 * start and on each pull to refresh. A successful response replaces score and certList, and doCert
 * refills list with the first cert's subjects. A row click looks up that subject's cert in
 * certList and opens the exercise list when it is free or paid, or otherwise shows a dialog
 * leading to order confirmation.
 */
package com.mideno.jiaoyu.ui.health;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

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
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.home.ActCertExercisesList;
import com.mideno.jiaoyu.ui.home.ActSelfExamExercisesList;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

/**
 * 健康管理师考试
 */
public class FrgExamList extends BaseFragment {
    private static final String TAG = "FrgExamList";
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    private MyAdapter adapter;
    private int score = 0;
    private List<MyCertBean> certList = new ArrayList<>();
    private List<Object> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(View view) {
        // base_layout carries a toolbar that this embedded list does not use.
        toolbar.setVisibility(View.GONE);
        setStatue(noData, recyclerView);
        // The adapter keeps a reference to list, so later changes to list show up after
        // notifyDataSetChanged.
        adapter = new MyAdapter(mActivity, list, R.layout.row_exercises, (view1, o, position) -> {
            onItemClick(o, position);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
    }

    private void request() {
        // Without a login nothing is requested and the list stays as it is.
        if (!MyApplication.getInstance().isLogin(null)) {
            return;
        }
        RequestUtils utils = new RequestUtils(mActivity, refreshLayout);
        utils.tag(TAG);
        // The stored user id is the only parameter sent.
        String userId = (String) SharedPreferencesUtil.get("user_id", "");
        utils.parms(new ParmsBean("user_id", userId));
        utils.url("http://203.0.113.10:8080/app/health/exam");
        utils.setCallBack(true, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject root) {
                // Both lists are cleared first, so a refresh replaces the rows instead of
                // appending to them.
                list.clear();
                certList.clear();
                score = root.getInteger("score");
                // certList is replaced by the parsed cert array, which onItemClick later searches
                // to find a subject's cert.
                certList = JSON.parseArray(root.get("cert").toString(), MyCertBean.class);
                doCert();
                // This notifies even when doCert returns early, so a response with no certs leaves
                // an empty list on screen.
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void doCert() {
        // Only the first cert's subjects become rows; the other certs stay in certList for lookup
        // only.
        if (certList != null && certList.size() >= 1) {
            list.addAll(certList.get(0).subjects);
        } else {
            return;
        }
        // setHaveData is told whether any rows exist, and the adapter is refreshed when it returns
        // true.
        if (setHaveData(list.size() > 0)) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onItemClick(Object o, int position) {
        if (position == 0) {// 模拟练习
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", ((MyStudyBean) o).id);
            ContextHandler.toActivity(ActSelfExamExercisesList.class, bundle);
        } else {
            MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) o;
            MyCertBean certBean = null;
            // The loop has no break, so if several certs share the subject's cert_id, the last one
            // wins.
            int size = certList.size();
            for (int i = 0; i < size; i++) {
                if (bean.cert_id == certList.get(i).certId) {
                    certBean = certList.get(i);
                }
            }
            // A cert with packing 0 or a nonzero paystatus opens the exercises at once, passing
            // the subject id, the cert's fields and score; any other cert goes through the payment
            // dialog.
            if (certBean == null || certBean.packing == 0 || certBean.paystatus != 0) {// 免费或者已支付
                Bundle bundle = new Bundle();
                bundle.putInt("intent_value_a", bean.id);
                bundle.putInt("intent_value_b", certBean.packing);
                bundle.putInt("intent_value_c", certBean.paystatus);
                bundle.putInt("intent_value_d", certBean.certId);
                bundle.putString("intent_value_e", certBean.cert);
                bundle.putInt("intent_value_f", score);
                ContextHandler.toActivity(ActCertExercisesList.class, bundle);
            } else {// 付费且未支付
                // An effectively final copy is needed because the dialog lambda cannot capture
                // certBean, which is reassigned in the loop.
                MyCertBean finalCertBean = certBean;
                new MaterialDialog.Builder(mActivity, getFragmentManager())
                        .setTitle("提示")
                        .setMsg("该套题需要先支付")
                        .setOnButtonClickListener((dialog, which) -> {
                            if (which == 1) {// 确定
                                Bundle bundle = new Bundle();
                                // The confirm screen receives packing as a double, score as a
                                // long, the cert id, the subject name and the fixed value 3.
                                bundle.putDouble("intent_value_a", finalCertBean.packing);
                                bundle.putLong("intent_value_b", score);
                                bundle.putInt("intent_value_c", finalCertBean.certId);
                                bundle.putString("intent_value_d", bean.name);// 套题
                                bundle.putInt("intent_value_f", 3);
                                ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * The class is static, so it holds no reference to the fragment, and clicks reach the fragment
     * only through listener.
     */
    public static class MyAdapter extends BaseAdapter<Object> {
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Object item, int position) {

            // Every item is cast to SubjectsBean because doCert fills list only from a cert's
            // subjects; a row with c = 20 reads 本套题共20道题.
            MyCertBean.SubjectsBean bean = (MyCertBean.SubjectsBean) item;
            holder.setText(R.id.tv_name, bean.name)
                    .setText(R.id.tv_num, "本套题共" + bean.c + "道题")
                    .setOnItemClickListener(v -> listener.OnClock(position, bean, 1));
        }
    }
}
