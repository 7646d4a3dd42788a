/*
 * Shows past exam paper sets in a refreshable list and, when the page opens, a centered pop-up
 * that leads to the health page. init builds the row adapter and wires both pull-to-refresh and
 * the first load to request. It also builds the dialog and shows it. request replaces list and
 * certList from the server reply, and doCert fills list with the subjects of the first cert. A tap
 * reaches onItemClick, which finds the tapped subject's cert in certList. It then either asks for
 * payment first or opens the exercise list, passing along the score kept from the last reply.
 */
package com.mideno.jiaoyu.ui.library;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.mideno.jiaoyu.common.StatusBarUtils;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.health.ActHealth;
import com.mideno.jiaoyu.ui.health.FrgExamList;
import com.mideno.jiaoyu.ui.home.ActCertExercisesList;
import com.mideno.jiaoyu.ui.home.ActSelfExamExercisesList;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;

/**
 * 题库
 */
public class FragLibraryTemp extends BaseFragment {

    /**
     * The request tag is taken from FrgExamList's class name, so requests made here carry the same
     * tag as that class.
     */
    private static final String TAG = FrgExamList.class.getSimpleName();
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    /**
     * Rows are built by FrgExamList's adapter over the shared list, and its click callback hands
     * the row object and a bind code to onItemClick.
     */
    private com.mideno.jiaoyu.ui.health.FrgExamList.MyAdapter adapter;
    private Dialog dialog;
    /**
     * Score from the latest server reply, 0 until one arrives, and forwarded to both the order
     * screen and the exercise screen.
     */
    private int score = 0;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(View viewContainer) {
        Utils.getStatusBarHeight(getActivity());
        setStatue(noData, recyclerView);
        StatusBarUtils.setStatusBarMode(getActivity(), true, R.color.main_color_red);
        adapter = new com.mideno.jiaoyu.ui.health.FrgExamList.MyAdapter(mActivity, list, R.layout.row_exercises,
                new OnItemClickListener() {
                    @Override
                    public void OnClock(int position, Object date, int bindCode) {
                        onItemClick(date, bindCode);
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // The first load runs here, and pull-to-refresh repeats the same request, which clears and
        // rebuilds the rows.
        request();
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title));
        _setHindBack();
        _setTitle("历年真题");

        // The dialog is built once per init and shown straight away, so dismiss and show must not
        // be called before this point.
        dialog = new Dialog(mActivity, R.style.bottom_dialog);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_health_video, null, false);
        dialog.setContentView(view);
        // Close only hides the dialog, while the bao button and the background both go through
        // dialogHealth.
        dialog.findViewById(R.id.health_dialog_close).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.health_dialog_bao).setOnClickListener(v -> dialogHealth());
        dialog.findViewById(R.id.health_dialog_bg).setOnClickListener(v -> dialogHealth());
        show();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Centers the dialog at 80% of the screen width, multiplying before dividing so the integer
     * math keeps precision; a 1080-pixel screen gives 1080 * 8 / 10 = 864 pixels.
     */
    @Override
    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.gravity = Gravity.CENTER;
        int width = ScreenUtil.getScreenWidth(mActivity);
        params.width = width * 8 / 10;
        mWindow.setAttributes(params);
        dialog.show();
    }

    private void dialogHealth() {
        // When check() returns false the dialog stays open and nothing else happens; otherwise
        // ActHealth opens and the dialog closes.
        if (!check()) return;
        ContextHandler.toActivity(ActHealth.class);
        dismiss();
    }

    private void request() {
        // Logged-out users get no request, so the list keeps whatever it showed before.
        if (!MyApplication.getInstance().isLogin(null)) return;
        RequestUtils utils = new RequestUtils(mActivity, refreshLayout);
        utils.tag(TAG);
        // user_id is read from shared preferences with an empty-string default and is the only
        // parameter sent.
        String user_id = (String) SharedPreferencesUtil.get("user_id", "");
        utils.parms(new ParmsBean("user_id", user_id));
        utils.url("http://203.0.113.10:8080/app/health/exam");
        utils.setCallBack(true, new RequestCallBack() {
            @Override
            public void onSuccess(final JSONObject date) {
                // Both lists are emptied before parsing so a refresh replaces the rows rather than
                // appending to them.
                list.clear();
                certList.clear();
                score = date.getInteger("score");
                String cert = date.get("cert").toString();
                List<MyCertBean> temp = JSON.parseArray(cert, MyCertBean.class);
                // certList is reassigned to the parsed list, not filled in place, and doCert and
                // onItemClick read the new object.
                certList = temp;
                doCert();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private List<MyCertBean> certList = new ArrayList<>();
    /**
     * The adapter was given this exact object, so it must only be cleared and refilled, never
     * reassigned.
     */
    private List<Object> list = new ArrayList<>();

    private void doCert() {
        //暂时只有一个真题的情况
        if (certList == null || certList.size() < 1) return;
        // Only the first cert's subjects become rows; a null or empty certList returns above with
        // list left empty and setHaveData not called.
        list.addAll(certList.get(0).subjects);
        // When setHaveData returns false the adapter is not notified here, though the success
        // callback notifies it right after anyway.
        if (!setHaveData(list.size() > 0)) return;
        adapter.notifyDataSetChanged();
    }

    private void onItemClick(Object object, int bindCode) {
        // Bind code 0 treats the row as a MyStudyBean and opens the self-exam list with its id,
        // and any other code treats it as a subject.
        if (bindCode == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", ((MyStudyBean) object).id);
            ContextHandler.toActivity(ActSelfExamExercisesList.class, bundle);
        } else {
            MyCertBean.SubjectsBean sbean = (MyCertBean.SubjectsBean) object;
            MyCertBean temp = null;
            int certLength = certList.size();
            // Scans every cert for the one whose certId equals the subject's cert_id, and a later
            // match overwrites an earlier one.
            for (int i = 0; i < certLength; i++) {
                if (sbean.cert_id == certList.get(i).certId) {
                    temp = certList.get(i);
                }
            }
            // A non-zero packing with paystatus 0 asks for payment; for example packing 30 with
            // paystatus 0 shows the prompt, while packing 0 or any non-zero paystatus goes
            // straight to the exercises.
            if (temp != null && temp.packing != 0 && temp.paystatus == 0) {
                // temp is reassigned in the loop, so the lambda needs this effectively final copy.
                MyCertBean finalTemp = temp;
                new MaterialDialog.Builder(mActivity, getFragmentManager())
                        .setTitle("提示")
                        .setMsg("该套题需要先支付")
                        .setOnButtonClickListener((dialog, flag) -> {
                            // Only flag 1 starts the order, and any other flag does nothing here.
                            if (flag == 1) {
                                Bundle bundle = new Bundle();
                                // The order screen gets the price as a double, the score as a long
                                // and 3 under intent_value_f, and it is launched with request code
                                // 1000.
                                bundle.putDouble("intent_value_a", finalTemp.packing);
                                bundle.putLong("intent_value_b", score);
                                bundle.putInt("intent_value_c", finalTemp.certId);
                                bundle.putString("intent_value_d", sbean.name);
                                bundle.putInt("intent_value_f", 3);
                                ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
                            }
                        })
                        .create().show();
                // Returning here keeps the exercise screen from opening while the payment prompt
                // is up.
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("intent_value_a", sbean.id);
            bundle.putInt("intent_value_b", temp.packing);
            bundle.putInt("intent_value_c", temp.paystatus);
            bundle.putInt("intent_value_d", temp.certId);
            bundle.putString("intent_value_e", temp.cert);
            bundle.putInt("intent_value_f", score);
            ContextHandler.toActivity(ActCertExercisesList.class, bundle);
        }
    }

    class MyAdapter extends BaseAdapter<Object> {
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<Object> datas, int layoutId, OnItemClickListener listener) {
            super(context, datas, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Object o, int position) {
            final MyCertBean.SubjectsBean sbean = (MyCertBean.SubjectsBean) o;
            holder.setText(R.id.tv_name, sbean.name)
                    .setText(R.id.tv_num, "本套题共" + sbean.c + "道题")
                    .setOnItemClickListener(v -> listener.OnClock(position, sbean, 1));
        }
    }
}
