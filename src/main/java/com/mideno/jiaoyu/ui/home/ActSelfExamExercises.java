/*
 * Shows the signed-in user's profile summary above their list of subjects, all from one server
 * call. The call runs on start, on pull-to-refresh, and after the major-change screen returns
 * RESULT_OK. request() refills the shared list with a null header slot, the subjects and a null
 * closing slot. It also copies the profile fields into activity fields, which MyAdapter reads when
 * it binds position 0. Tapping a subject row passes the subject's id to ActSelfExamExercisesList.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class ActSelfExamExercises extends BaseActivity {

    private List<MyStudyBean> list = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Profile values from the last successful response start empty and are read only by the header
     * row binding, so they must be assigned before notifyDataSetChanged is called.
     */
    private String age = "", major = "", nickname = "", school = "", avatar = "", edu = "", gender = "", province = "";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("我的自考真题集");

        _setRight("修改专业", v -> {
            // Request code 1000 is the one onActivityResult checks before reloading after the
            // major is changed.
            ContextHandler.toActivity(ActChangeMajor.class, 1000);
        });

        // The adapter shares this activity's list instance, so clearing and refilling it in
        // request() and then calling notifyDataSetChanged is enough to redraw.
        adapter = new MyAdapter(this, list, R.layout.base_info_top, (position, item, type) -> {
            onItemClick((MyStudyBean) item);
        });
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
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        }
    }

    private void onItemClick(MyStudyBean bean) {
        Bundle bundle = new Bundle();
        // The subject id goes under the key that the list screen reads back with getInt.
        bundle.putInt("intent_value_a", bean.id);
        ContextHandler.toActivity(ActSelfExamExercisesList.class, bundle);
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(ActSelfExamExercises.this, refreshLayout).tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu-app.example/?service=Home.GetMystudyYearS")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        // Data is flagged as present even when mysubject is empty, because the
                        // header row still has something to show.
                        setHaveData(true);
                        list.clear();
                        // null entries stand for the header row and the closing row
                        list.add(null);
                        // Example: three subjects give a list of size five, with the header at
                        // position 0, the subjects at 1 to 3 and the closing row at 4.
                        list.addAll(JSON.parseArray(body.get("mysubject").toString(), MyStudyBean.class));
                        list.add(null);
                        age = body.getString("age");
                        major = body.getString("major");
                        nickname = body.getString("nickname");
                        school = body.getString("school");
                        avatar = body.getString("avatar");
                        edu = body.getString("edu");
                        gender = body.getString("gender");
                        province = body.getString("province");
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Binds rows by position rather than by item content. Position 0 is the profile header, the
     * last position is a closing row, and every position in between is a subject.
     */
    class MyAdapter extends BaseAdapter<MyStudyBean> implements BaseAdapter.MultiTypeSupport<MyStudyBean> {

        private List<MyStudyBean> list;
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<MyStudyBean> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            // Registering itself as multiTypeSupport makes the base adapter ask getLayoutId for
            // each position.
            multiTypeSupport = this;
            this.list = list;
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyStudyBean bean, int position) {
            if (position == 0) {
                // Gender "0" and "1" each pick a label and a matching icon below; any other value
                // leaves both the label and the icon unset.
                String genderText = gender.equals("0") ? "女" : gender.equals("1") ? "男" : "";
                GlideUtil.loadHead(avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, nickname)
                        .setText(R.id.tv_school, school)
                        .setText(R.id.tv_sex_age_edu, genderText + (age == null ? "" : ("/" + age + "岁")) + "/" + edu)
                        .setText(R.id.tv_major, major)
                        .setText(R.id.tv_provice, province);

                TextView textView = holder.getView(R.id.tv_sex_age_edu);
                if (gender.equals("0")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_gril_mylibrary);
                    // Bounds must be set before setCompoundDrawables, which does not size the
                    // drawable itself.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                } else if (gender.equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_boy_mylibrary);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                // The closing slot holds null, so this branch only hides the heading views and
                // never touches bean.
                if (position == list.size() - 1) {
                    holder.getView(R.id.tv_top).setVisibility(View.GONE);
                    holder.getView(R.id.top_line).setVisibility(View.GONE);
                } else {
                    // Only the first subject shows the section heading; the others hide it
                    // explicitly because row views are recycled.
                    if (position == 1) {
                        holder.getView(R.id.tv_top).setVisibility(View.VISIBLE);
                        holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_top, "科目真题");
                    } else {
                        holder.getView(R.id.tv_top).setVisibility(View.GONE);
                        holder.getView(R.id.top_line).setVisibility(View.GONE);
                    }
                    holder.getView(R.id.tv_progress).setVisibility(View.GONE);
                    // The click reports the adapter position and the bean through the listener,
                    // always with type 0.
                    holder.setText(R.id.tv_name_code, bean.name + "（" + bean.code + "）")
                            .setOnChildClickListener(R.id.ll_item, v -> listener.OnClock(position, bean, 0));
                }
            }
        }

        @Override
        public int getLayoutId(MyStudyBean bean, int position) {
            // Position 0 uses the header layout, and the closing row shares the subject row layout
            // so it can hide that layout's heading views.
            if (position == 0) {
                return R.layout.base_info_top;
            } else {
                return R.layout.row_self_exam_library;
            }
        }
    }

}
