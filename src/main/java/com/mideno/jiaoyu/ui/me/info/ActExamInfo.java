/*
 * Collects four exam choices in a fixed order (education level, province, school, then major) and
 * opens MainActivity once all are set. Education comes from the User.GetEducation service through
 * ChooseEducationDialog. The other three are picked in ActChoosePlace, ActExamSchool and ActMajor,
 * launched with request codes 1001, 1002 and 1003 and read back in onActivityResult. Each click
 * handler refuses to continue until every earlier choice has both a bean and non-empty text on
 * screen. This guarantees that the ids passed forward are set: the province id goes to the school
 * list, and the education and school ids go to the major list.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.common.ChooseEducationDialog;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.ToastUtil;

public class ActExamInfo extends BaseActivity {

    /**
     * Entries returned by the child screens; each stays null until its matching result arrives.
     */
    private TempleBean provinceBean;
    private TempleBean schoolBean;
    private TempleBean majorBean;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.tv_exam_school)
    TextView tvExamSchool;
    @BindView(R.id.tv_major)
    TextView tvMajor;
    /**
     * Set only by the education dialog callback. It gates every later step, and its id is what
     * ActMajor receives as the education id.
     */
    TempleBean eduBean;
    private final String TAG = ActExamInfo.class.getSimpleName();


    @Override
    protected int getViewLayout() {
        return R.layout.act_exam_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("报考信息");
    }

    @OnClick(R.id.layout_education)
    public void chooseEdu() {

        // The list is fetched again on every tap, and each successful response opens a new dialog.
        new RequestUtils(null, null)
                .tag(TAG)
                .url("https://api.example/?service=User.GetEducation")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        LogUtil.e(object.toString());
                        // TypeReference keeps the generic element type, so fastjson builds
                        // TempleBean items rather than plain maps.
                        ArrayList<TempleBean> list = JSON.parseObject(object.getString("education"), new TypeReference<ArrayList<TempleBean>>() {
                        });
                        // Storing the bean and showing its name together satisfies both halves of
                        // the checks that later steps make.
                        new ChooseEducationDialog(ActExamInfo.this, list, bean -> {
                            eduBean = bean;
                            LogUtil.e(eduBean.toString());
                            tvEducation.setText(bean.name);
                        }).show();

                    }
                });

    }

    @OnClick(R.id.layout_province)
    public void chooseProvince() {
        // Both the bean and the displayed text are checked, so an entry with an empty name still
        // counts as unchosen.
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        // No extras are passed, so ActChoosePlace reads its flag as false and lists every
        // province.
        ContextHandler.toActivity(ActChoosePlace.class, 1001);
    }

    @OnClick(R.id.layout_exam_shchool)
    public void examSchool() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {

            ToastUtil.showShort("请先选择报考学历");
            return;
        } else if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        }
        Bundle bundle = new Bundle();
        // ActExamSchool shows a toast and finishes if this id is empty.
        bundle.putString("intent_value_a", provinceBean.id);
        ContextHandler.toActivity(ActExamSchool.class, 1002, bundle);
    }

    @OnClick(R.id.layout_major)
    public void chooseMajor() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        } else if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        } else if (schoolBean == null || TextUtils.isEmpty(Utils.getString(tvExamSchool))) {
            ToastUtil.showShort("请先选择报考院校");
            return;
        }
        Bundle bundle = new Bundle();
        // ActMajor reads "intent_value_a" as the education id and "intent_value_b" as the school
        // id.
        bundle.putString("intent_value_a", eduBean.id);
        bundle.putString("intent_value_b", schoolBean.id);
        ContextHandler.toActivity(ActMajor.class, 1003, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns, or returns with no data, leave earlier choices untouched. Each
        // request code maps to the screen launched with it, and all three screens put their entry
        // under "intent_value_a".
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1001) {
                provinceBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvProvince.setText(provinceBean.name);
            } else if (requestCode == 1002) {
                schoolBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvExamSchool.setText(schoolBean.name);
            } else if (requestCode == 1003) {
                majorBean = (TempleBean) data.getExtras().getSerializable("intent_value_a");
                tvMajor.setText(majorBean.name);
            }
        }
    }

    @OnClick(R.id.btn)
    public void start() {
        // Rechecks all four choices in order and reports only the first missing one.
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请选择学历");
            return;
        } else if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请选择省份");
            return;
        } else if (schoolBean == null || TextUtils.isEmpty(Utils.getString(tvExamSchool))) {
            ToastUtil.showShort("请选择院校");
            return;
        } else if (majorBean == null || TextUtils.isEmpty(Utils.getString(tvMajor))) {
            ToastUtil.showShort("请选择专业");
            return;
        }

        // The four choices are written to the log, then MainActivity is opened without extras.
        LogUtil.e("学历:" + eduBean.toString());
        LogUtil.e("省份:" + provinceBean.toString());
        LogUtil.e("院校:" + schoolBean.toString());
        LogUtil.e("专业:" + majorBean.toString());

        ContextHandler.toActivity(MainActivity.class);

    }
}
