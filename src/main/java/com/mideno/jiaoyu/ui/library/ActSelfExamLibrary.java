/*
 * Shows the signed-in user's self-study exam screen: a profile header row, then one row per
 * subject with its progress. request() loads the profile and the subjects in one service call
 * using the stored token. It writes the profile strings into activity fields and rebuilds the
 * shared list with a null placeholder at each end; the adapter then reads both the list and those
 * fields. init, pull to refresh and an OK return from the major-change screen each call request(),
 * and tapping a subject row opens ActSelfExamExample for that subject.
 */
package com.mideno.jiaoyu.ui.library;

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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class ActSelfExamLibrary extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    private MyAdapter adapter;
    /**
     * Backing list shared by reference with MyAdapter. After a successful load it holds a null at
     * index 0 for the header, a null at the last index for the trailing row, and the subjects in
     * between.
     */
    private List<MyStudyBean> list = new ArrayList<>();

    /**
     * Profile values shown in the header row; they start empty and are overwritten on each
     * successful request, before the adapter is notified.
     */
    private String age = "";//年龄
    private String major = "";//专业
    private String nickname = "";//昵称 姓名
    private String school = "";//学校
    private String avatar = "";//头像
    private String edu = "";
    private String gender = "";//性别
    private String province = "";//所在省份

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setBack(v -> finish());
        _setTitle("我的自考");
        // Request code 1000 is the code onActivityResult checks to reload after the major is
        // changed.
        _setRight("修改专业",v -> startActivityForResult(new Intent(ActSelfExamLibrary.this,ActChangeMajor.class),1000));
        // The click lambda casts data to MyStudyBean; only subject rows bind a click listener, so
        // only they reach it.
        adapter = new MyAdapter(this, list, R.layout.base_info_top, (position, data, type) -> onItemClick((MyStudyBean) data));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        setStatue(noData, recyclerView);//初始化数据状态
        request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the major screen started above reloads; a cancelled return
        // leaves the list as it is.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        }
    }

    /**
     * Binds three kinds of rows by position: index 0 is the profile header, the last index is a
     * trailing row with its section header hidden, and every index between is a subject row, where
     * position 1 also shows the section header.
     */
    class MyAdapter extends BaseAdapter<MyStudyBean> implements BaseAdapter.MultiTypeSupport<MyStudyBean> {

        private List<MyStudyBean> list;
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<MyStudyBean> datas, int layoutId, OnItemClickListener listener) {
            super(context, datas, layoutId);
            // Registering itself as the multi-type support lets getLayoutId pick the header layout
            // for position 0 and the subject row layout for every other position.
            multiTypeSupport = this;
            this.list = datas;
            this.listener = listener;
        }

        @Override
        protected void bindData(final BaseViewHolder helper, final MyStudyBean item, int position) {
            // The header reads the activity's profile fields rather than item, which is null here.
            // Gender "0" and "1" map to the two labels and icons; any other value leaves the label
            // empty and sets no icon.
            if (position == 0) {
                String gender = ActSelfExamLibrary.this.gender.equals("0") ? "女" : ActSelfExamLibrary.this.gender.equals("1") ? "男" : "";
                GlideUtil.loadHead(avatar, helper.getView(R.id.iv_head));
                helper
                        .setText(R.id.tv_name, nickname)
                        .setText(R.id.tv_school, school)
                        .setText(R.id.tv_sex_age_edu, gender + (age != null ? "/" + age + "岁" : "") + "/" + edu)
                        .setText(R.id.tv_major, major)
                        .setText(R.id.tv_provice, province);
                TextView tv = helper.getView(R.id.tv_sex_age_edu);
                if (ActSelfExamLibrary.this.gender.equals("0")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_gril_mylibrary);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
                else if (ActSelfExamLibrary.this.gender.equals("1")) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_boy_mylibrary);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
            }
            else if (position == (list.size() - 1)) {
                helper
                        .getView(R.id.tv_top).setVisibility(View.GONE);
                helper
                        .getView(R.id.top_line).setVisibility(View.GONE);
            }
            else {
                // Rows are recycled, so visibility is set in both branches; only the first subject
                // row keeps the section header visible.
                if (position == 1) {
                    helper
                            .getView(R.id.tv_top).setVisibility(View.VISIBLE);
                    helper
                            .getView(R.id.top_line).setVisibility(View.VISIBLE);
                }
                else {
                    helper.getView(R.id.tv_top).setVisibility(View.GONE);
                    helper.getView(R.id.top_line).setVisibility(View.GONE);
                }
                String str;
                // A zero total shows 0% without dividing. Otherwise progress is d / c * 100 with
                // no fraction digits; for example d = 1 and c = 3 gives 33.33, shown as 33%.
                if (item.c == 0)
                    str = "0%";
                else {
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    str = numberFormat.format((float) item.d / (float) item.c * 100) + "%";
                }
                helper.setText(R.id.tv_name_code, item.name + "（" + item.code + "）")
                        .setText(R.id.tv_progress, str)
                        .setOnChildClickListener(R.id.ll_item, v -> listener.OnClock(position, item, 0));
            }
        }

        @Override
        public int getLayoutId(MyStudyBean item, int position) {
            return position == 0 ? R.layout.base_info_top : R.layout.row_self_exam_library;
        }
    }

    /**
     * Opens the practice screen with the subject's id and name. The constant 1 in intent_value_c
     * is the value this self-study path sends; the certificate path in FragLibraryNew sends 3.
     */
    private void onItemClick(MyStudyBean bean) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_value_a", bean.id);
        bundle.putString("intent_value_b", bean.name);
        bundle.putInt("intent_value_c", 1);
        ContextHandler.toActivity(ActSelfExamExample.class, bundle);
    }

    @Override
    public void onBackPressed() {
        ContextHandler.finish();
    }

    private void request() {
        // The token comes from shared preferences and falls back to an empty string when none is
        // stored.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu.example/?service=Home.GetMystudy")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Marks data as present even when mysubject is empty, because the header
                        // row is always shown.
                        setHaveData(true);
                        list.clear();
                        // Placeholders for the header and trailing rows; bindData never reads
                        // fields from them.
                        list.add(null);
                        list.addAll(JSON.parseArray(object.get("mysubject").toString(), MyStudyBean.class));
                        list.add(null);
                        nickname = object.getString("nickname");
                        gender = object.getString("gender");
                        age = object.getString("age");
                        avatar = object.getString("avatar");
                        major = object.getString("major");
                        school = object.getString("school");
                        edu = object.getString("edu");
                        province = object.getString("province");
                        // The profile fields are assigned before this single notify, so the header
                        // binds with the new values.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
