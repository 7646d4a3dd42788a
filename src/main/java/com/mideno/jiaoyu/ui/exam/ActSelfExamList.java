/*
 * Loads the user's self-study exam profile and subjects from the server and shows them in one
 * list: a profile header, one selectable row per subject and a start button. request() fetches
 * with the stored token and rebuilds the shared list. The adapter keeps at most one subject
 * checked. The start button passes the checked subject to startExam, which either asks the user to
 * complete their profile or opens ActStartExam with the profile and subject. Returning from
 * ActChangeMajor with RESULT_OK under request code 1000 reloads everything.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.mideno.jiaoyu.common.PerfectInfoDialog;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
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

/**
 * 我的自考界面
 */

public class ActSelfExamList extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    /**
     * The same list object is handed to the adapter; index 0 and the last index hold null
     * placeholders for the header and the button, with subjects between them.
     */
    private List<MyStudyBean> list = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Profile fields start as empty strings, so startExam's contains checks have a value to test
     * before the first response arrives.
     */
    private String nickname = "";
    private String school = "";
    private String avatar = "";
    private String age = "";
    private String gender = "";
    private String edu = "";
    private String major = "";
    private String province = "";


    @Override
    protected void init(Bundle savedInstanceState) {
        _setBack(view -> finish());
        _setTitle("我的自考");
        // Request code 1000 ties this screen to onActivityResult, which calls request() again when
        // the major screen returns RESULT_OK; startExam's dialog uses the same code.
        _setRight("修改专业", view -> {
            ContextHandler.toActivity(ActChangeMajor.class, 1000);
        });

        adapter = new MyAdapter(this, list, R.layout.base_info_top);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh simply repeats the full request.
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

    public void onBackPressed() {
        ContextHandler.finish();
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://api.example/?service=Exam.GetMystudyExam")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        setHaveData(true);
                        // The list is cleared and refilled in place rather than replaced, because
                        // the adapter displays this same object. The leading and trailing nulls
                        // become the header and button rows.
                        list.clear();
                        list.add(null);
                        list.addAll(JSON.parseArray(data.get("mysubject").toString(), MyStudyBean.class));
                        list.add(null);
                        nickname = data.getString("nickname");
                        gender = data.getString("gender");
                        avatar = data.getString("avatar");
                        age = data.getString("age");
                        major = data.getString("major");
                        school = data.getString("school");
                        edu = data.getString("edu");
                        province = data.getString("province");
                        adapter.notifyDataSetChanged();
                    }
                });
    }


    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    /**
     * Multi-type adapter: getLayoutId and bindData both branch on position 0, the last position
     * and the rest, so the null placeholders must stay at the two ends.
     */
    class MyAdapter extends BaseAdapter<MyStudyBean> implements BaseAdapter.MultiTypeSupport<MyStudyBean> {
        private List<MyStudyBean> list;

        public MyAdapter(Context context, List<MyStudyBean> list, int layoutId) {
            super(context, list, layoutId);
            multiTypeSupport = this;
            this.list = list;
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyStudyBean data, final int position) {
            if (position == 0) {
                String sex = "";
                // Gender "0" is shown as female and "1" as male; any other value leaves the sex
                // text empty and adds no icon.
                if (gender.equals("0")) {
                    sex = "女";
                } else if (gender.equals("1")) {
                    sex = "男";
                }
                GlideUtil.loadHead(avatar, holder.getView(R.id.iv_head));
                holder.setText(R.id.tv_name, nickname)
                        .setText(R.id.tv_school, school)
                        .setText(R.id.tv_sex_age_edu, sex + (age == null ? "" : "/" + age + "岁") + "/" + edu)
                        .setText(R.id.tv_major, major)
                        .setText(R.id.tv_provice, province);
                TextView textView = holder.getView(R.id.tv_sex_age_edu);
                if (gender.equals("0")) {
                    Drawable genderIcon = getResources().getDrawable(R.mipmap.icon_gril_mylibrary);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first; otherwise the icon would have empty bounds.
                    genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
                    textView.setCompoundDrawables(genderIcon, null, null, null);
                } else if (gender.equals("1")) {
                    Drawable genderIcon = getResources().getDrawable(R.mipmap.icon_boy_mylibrary);
                    genderIcon.setBounds(0, 0, genderIcon.getMinimumWidth(), genderIcon.getMinimumHeight());
                    textView.setCompoundDrawables(genderIcon, null, null, null);
                }
            } else if (position == list.size() - 1) {
                holder.setOnChildClickListener(R.id.tv_start, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyStudyBean bean = null;
                        // Skips the null placeholders. Because the radio handler keeps at most one
                        // subject checked, bean ends as that subject or stays null.
                        for (int i = 0; i < MyAdapter.this.list.size(); i++) {
                            if (MyAdapter.this.list.get(i) != null && MyAdapter.this.list.get(i).isCheck) {
                                bean = MyAdapter.this.list.get(i);
                            }
                        }
                        if (bean == null) {
                            ToastUtil.showShort("请选择要考试的科目");
                        } else {
                            startExam(bean);
                        }
                    }
                });
            } else {
                // Only the first subject row shows the section title and the line above it.
                if (position == 1) {
                    holder.getView(R.id.tv_top).setVisibility(View.VISIBLE);
                    holder.getView(R.id.top_line).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_top).setVisibility(View.GONE);
                    holder.getView(R.id.top_line).setVisibility(View.GONE);
                }
                RadioButton radioButton = holder.getView(R.id.rb_test);
                radioButton.setVisibility(View.VISIBLE);
                if (data.isCheck) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
                radioButton.setText("未考可选");

                final MyAdapter adapter = this;
                holder.setText(R.id.tv_name_code, data.name + "（" + data.code + "）")
                        .setOnChildClickListener(R.id.rb_test, view -> {
                            //一一比较，只保留当前科目的选中状态
                            MyStudyBean bean;
                            // The tapped subject flips, and every other subject is cleared.
                            // Tapping an already checked subject therefore leaves none checked.
                            for (int i = 0; i < adapter.list.size(); i++) {
                                bean = adapter.list.get(i);
                                if (bean != null) {
                                    if (bean.id == data.id) {
                                        bean.isCheck = !bean.isCheck;
                                    } else {
                                        bean.isCheck = false;
                                    }
                                }
                            }
                            // Rebinds only the subject rows. With three subjects the size is 5, so
                            // positions 1 to 3 are refreshed and the header and button stay
                            // untouched.
                            adapter.notifyItemRangeChanged(1, adapter.list.size() - 2);
                        });
            }

        }

        /**
         * Position 0 is checked before the null test, so the leading null gets the header layout
         * and only the trailing null gets the button layout.
         */
        @Override
        public int getLayoutId(MyStudyBean item, int position) {
            if (position == 0) {
                return R.layout.base_info_top;
            } else if (item == null) {
                return R.layout.base_button;
            } else {
                return R.layout.row_self_exam_example;
            }
        }
    }

    private void startExam(MyStudyBean bean) {
        // Any profile field containing the not-selected marker blocks the exam. The dialog's
        // choice 0 opens the major screen under request code 1000, so a RESULT_OK there reloads
        // the profile.
        if (major.contains("未选择") || school.contains("未选择") || edu.contains("未选择") || province.contains("未选择")) {
            new PerfectInfoDialog(this, "请完善资料", new PerfectInfoDialog.OnPerfectInfoClickListener() {
                @Override
                public void onPerfectInfoClick(int checkedId) {
                    if (checkedId==0){
                        ContextHandler.toActivity(ActChangeMajor.class,1000);
                    }
                }
            }).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("age", age);
            map.put("major", major);
            map.put("nickname", nickname);
            map.put("school", school);
            map.put("avatar", avatar);
            map.put("edu", edu);
            map.put("gender", gender);
            map.put("province", province);
            Bundle bundle = new Bundle();
            // HashMap implements Serializable, so the cast holds for this map. The receiver gets
            // the profile under intent_value_a and the chosen subject under intent_value_b.
            bundle.putSerializable("intent_value_a", (Serializable) map);
            bundle.putSerializable("intent_value_b", bean);
            ContextHandler.toActivity(ActStartExam.class, bundle);
        }
    }

}
