/*
 * Lists hot content for either self-study (type 1) or certificates (type 3), as chosen by an
 * intent extra. request() fetches the user record and the hot items; the callback keeps the user
 * in userBean and replaces the list when items exist. MyAdapter picks a layout per showtype and
 * shows a section header only where showtype changes from the previous row. It then wires taps per
 * htype/showtype pair to open an exam, a past-paper example, or, for unpaid content, a pay dialog
 * leading to ActConfirmOrder with code 1000. A RESULT_OK return for that code reloads the data.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.content.Intent;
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
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ExercisesDateBean;
import com.mideno.jiaoyu.bean.HotContentBean;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActStartCertExam;
import com.mideno.jiaoyu.ui.exam.ActStartExam;
import com.mideno.jiaoyu.ui.library.ActCertExamLibrary;
import com.mideno.jiaoyu.ui.library.ActCertExerciseExample;
import com.mideno.jiaoyu.ui.library.ActExerciseExample;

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

public class ActHotContent extends BaseActivity {

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.refresh_layout) MaterialRefreshLayout refreshLayout;

    private MyAdapter adapter;
    private List<HotContentBean> list = new ArrayList<>();

    /**自考为1 非自考为3*/
    private int type = 1;

    /**
     * Replaced by each successful reply and read for its score when building orders. The exam
     * launch maps instead read the application's user. Until the first reply it is null, and the
     * purchase paths show a toast and stop.
     */
    private UserBean userBean;//用户信息

    @Override protected void init(Bundle savedInstanceState) {
        // getExtras() must be non-null, so the screen has to be started with extras; a missing key
        // defaults to 1.
        type = getIntent().getExtras().getInt("intent_value_a", 1);
        if (type == 1){
            _setTitle("自考");
        } else if (type == 3){
            _setTitle("资格证");
        }

        setStatue(noData, recyclerView);

        adapter = new MyAdapter(this, list, R.layout.row_hot_content);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });

        request();
    }

    //请求数据
    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this,refreshLayout);
        requestUtils.tag(TAG);
        requestUtils.parms(new ParmsBean("token", token));
        // For a type other than 1 or 3, no address is set on the request.
        if (type == 1){
            requestUtils.url("https://edu.example/?service=Home.GetMystudyHotContent");
        } else if (type == 3){
            requestUtils.url("https://edu.example/?service=Home.GetCertHotContent");
        }
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                // userBean is updated even when the hot list turns out empty.
                userBean = JSON.parseObject(object.getString("user"), UserBean.class);
                List<HotContentBean> beans = JSON.parseArray(object.getString("hot"), HotContentBean.class);
                // An empty reply leaves the previous rows in place, because the list is cleared
                // and refilled only inside this branch.
                if (setHaveData(beans.size() > 0)){
                    list.clear();
                    list.addAll(beans);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 练习题列表Adapter
     */
    class MyAdapter extends BaseAdapter<HotContentBean> implements BaseAdapter.MultiTypeSupport<HotContentBean>{

        /**
         * Same instance as the activity's list; bindData reads the previous item from it to decide
         * on headers.
         */
        List<HotContentBean> list;

        public MyAdapter(Context context, List<HotContentBean> list, int layoutId) {
            super(context, list, layoutId);
            // Registering itself as the multi-type support makes the base adapter ask getLayoutId
            // for each item's layout.
            multiTypeSupport = this;
            this.list = list;
        }

        @Override protected void bindData(BaseViewHolder holder, final HotContentBean bean, final int position) {
            // Shows a header only at a change of showtype. For showtypes [2, 2, 4], row 0 shows
            // the header without a divider, row 1 hides both, and row 2 shows the divider and the
            // header.
            if (position == 0){
                holder.getView(R.id.view).setVisibility(View.GONE);
                holder.getView(R.id.tv_type).setVisibility(View.VISIBLE);
            } else if (bean.showtype == list.get(position - 1).showtype) {
                holder.getView(R.id.view).setVisibility(View.GONE);
                holder.getView(R.id.tv_type).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.view).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_type).setVisibility(View.VISIBLE);
            }
            // The header text is set even when the header is hidden.
            holder.setText(R.id.tv_type, bean.getShowtype());
            // htype 1 marks self-study items and htype 3 certificate items; any other
            // htype/showtype pair gets only the header handling above.
            if (bean.htype == 1){
                if (bean.showtype == 2){
                    holder.setText(R.id.tv_title, bean.shubject.name)
                            .setOnChildClickListener(R.id.tv_title, v -> {
                                // The profile map is built from the application's logged-in user
                                // at tap time, not from userBean.
                                UserBean user = MyApplication.getInstance().getUserBean();
                                Map<String,Object> map = new HashMap<>();
                                map.put("age",user.age);
                                map.put("major",user.mname);
                                map.put("nickname",user.nickname);
                                map.put("school",user.schoolname);
                                map.put("avatar",user.avatar);
                                map.put("edu",user.ename);
                                map.put("gender",user.gender);
                                map.put("province",user.pname);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("intent_value_a",(Serializable)map);
                                // Only id and name are filled; the exam screen gets no other
                                // subject fields.
                                MyStudyBean studyBean = new MyStudyBean();
                                studyBean.id = bean.shubject.id;
                                studyBean.name = bean.shubject.name;
                                bundle.putSerializable("intent_value_b",studyBean);
                                ContextHandler.toActivity(ActStartExam.class,bundle);
                            });
                } else if (bean.showtype == 4){
                    holder.setText(R.id.tv_title, bean.ymsp.title)
                            .setOnChildClickListener(R.id.tv_title, v -> {
                                    // Self-study examples carry s_id, while the certificate branch
                                    // below fills cs_id instead.
                                    ExercisesDateBean exercisesDateBean = new ExercisesDateBean();
                                    exercisesDateBean.subject = bean.ymsp.title;
                                    exercisesDateBean.s_id = bean.ymsp.s_id;
                                    exercisesDateBean.p_id = bean.ymsp.p_id;
                                    exercisesDateBean.tyear = bean.ymsp.tyear;
                                    exercisesDateBean.tmonth = bean.ymsp.tmonth;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a", exercisesDateBean);
                                    ContextHandler.toActivity(ActExerciseExample.class, bundle);
                            });
                }
            } else if (bean.htype == 3){
                if (bean.showtype == 1){
                    // showtype 1 is a certificate package row with its price and a buy or view
                    // action.
                    holder.setText(R.id.tv_title, bean.cert.name + "套装习题")
                            .setText(R.id.tv_price, "￥" + bean.cert.packing);
                    // Unpaid means a nonzero price with paystatus 0. For example, packing 30 with
                    // paystatus 0 shows the buy action, while packing 0 shows the view action.
                    if (bean.cert.packing != 0 && bean.cert.paystatus == 0) {
                        holder.setText(R.id.tv_statue, "我要购买")
                                .setOnChildClickListener(R.id.tv_statue, v -> {
                                    if (userBean == null){
                                        ToastUtil.showShort("个人信息为空");
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putDouble("intent_value_a", bean.cert.packing);
                                    bundle.putLong("intent_value_b", userBean.score);
                                    bundle.putInt("intent_value_c", bean.cert.id);
                                    bundle.putString("intent_value_d", bean.cert.name);
                                    bundle.putInt("intent_value_f", 3);
                                    ContextHandler.toActivity(ActConfirmOrder.class,1000,bundle);
                                });
                    } else {
                        holder.setText(R.id.tv_statue, "查看")
                                .setOnChildClickListener(R.id.tv_statue, v -> {
                                    // Nothing opens when check() returns false.
                                    if (!check()) return;
                                    ContextHandler.toActivity(ActCertExamLibrary.class);
                                });
                    }
                } else if (bean.showtype == 2){
                    holder.setText(R.id.tv_title, bean.shubject.name)
                            .setOnChildClickListener(R.id.tv_title, v -> {
                                // Free or already paid subjects start the exam directly; otherwise
                                // a pay dialog is shown.
                                if (bean.shubject.packing == 0 || bean.shubject.paystatus != 0) {
                                    UserBean user = MyApplication.getInstance().getUserBean();
                                    Map<String,Object> map = new HashMap<>();
                                    map.put("age",user.age);
                                    map.put("nickname",user.nickname);
                                    map.put("avatar",user.avatar);
                                    map.put("gender",user.gender);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a",(Serializable)map);
                                    MyCertBean.SubjectsBean subject = new MyCertBean.SubjectsBean();
                                    subject.id = bean.shubject.id;
                                    subject.name = bean.shubject.name;
                                    bundle.putSerializable("intent_value_b",subject);
                                    ContextHandler.toActivity(ActStartCertExam.class,bundle);
                                } else {
                                    if (userBean == null){
                                        ToastUtil.showShort("个人信息为空");
                                        return;
                                    }
                                    new MaterialDialog.Builder(ActHotContent.this, getSupportFragmentManager())
                                            .setTitle("提示")
                                            .setMsg("该套题需要先支付")
                                            .setOnButtonClickListener((dialog, which) -> {
                                                if (which == 1) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putDouble("intent_value_a", bean.shubject.packing);
                                                    bundle.putLong("intent_value_b", userBean.score);
                                                    // The order targets the subject's certificate id
                                                    // rather than the subject id.
                                                    bundle.putInt("intent_value_c", bean.shubject.cert_id);
                                                    bundle.putString("intent_value_d", bean.shubject.name);
                                                    bundle.putInt("intent_value_f", 3);
                                                    ContextHandler.toActivity(ActConfirmOrder.class,1000,bundle);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            });
                } else if (bean.showtype == 4){
                    holder.setText(R.id.tv_title, bean.ymsp.title)
                            .setOnChildClickListener(R.id.tv_title, v -> {
                                // Same free-or-paid rule as subjects; paid examples open the
                                // certificate example screen.
                                if (bean.ymsp.packing == 0 || bean.ymsp.paystatus != 0) {
                                    ExercisesDateBean exercisesDateBean = new ExercisesDateBean();
                                    exercisesDateBean.subject = bean.ymsp.title;
                                    exercisesDateBean.cs_id =  bean.ymsp.cs_id;
                                    exercisesDateBean.p_id = bean.ymsp.p_id;
                                    exercisesDateBean.tyear = bean.ymsp.tyear;
                                    exercisesDateBean.tmonth = bean.ymsp.tmonth;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a", exercisesDateBean);
                                    ContextHandler.toActivity(ActCertExerciseExample.class, bundle);
                                } else {
                                    if (userBean == null){
                                        ToastUtil.showShort("个人信息为空");
                                        return;
                                    }
                                    new MaterialDialog.Builder(ActHotContent.this, getSupportFragmentManager())
                                            .setTitle("提示")
                                            .setMsg("该套题需要先支付")
                                            .setOnButtonClickListener((dialog, which) -> {
                                                if (which == 1) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putDouble("intent_value_a", bean.ymsp.packing);
                                                    bundle.putLong("intent_value_b", userBean.score);
                                                    // Ordering uses the example's certId.
                                                    bundle.putInt("intent_value_c", bean.ymsp.certId);
                                                    bundle.putString("intent_value_d", bean.ymsp.title);
                                                    bundle.putInt("intent_value_f", 3);
                                                    ContextHandler.toActivity(ActConfirmOrder.class,1000,bundle);
                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            });
                }
            }
        }

        @Override
        public int getLayoutId(HotContentBean item, int position) {
            if (item.showtype == 1){
                return R.layout.row_hot_content1;
            } else if (item.showtype == 2){
                return R.layout.row_hot_content;
            } else if (item.showtype == 4){
                return R.layout.row_hot_content;
            }
            return R.layout.row_hot_content;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a successful return from the order screen reloads the hot
        // list.
        if (requestCode == 1000 && resultCode == -1){
            //购买后返回
            request();
        }
    }

    @Override protected int getViewLayout() {
        return R.layout.base_layout;
    }
}
