/*
 * Lets the user change their exam target as a chain of four choices (education level, province,
 * school and major) and saves it with the rest of the profile. getData loads the user and setUI
 * shows the current four values. Each choice must be made in order, since every picker checks the
 * earlier ones, and picking a higher level clears all the lower ones. Education comes from a
 * fetched list shown in a dialog; the other three come from separate screens whose results arrive
 * in onActivityResult by request code. ok copies the four ids and names into bean, and then submit
 * posts the profile.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.common.ChooseEducationDialog;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.ToastUtil;

public class ActChangeMajor extends BaseActivity {

    private final String TAG = ActChangeMajor.class.getSimpleName();
    /**
     * Request codes that route each picker screen's result in onActivityResult.
     */
    private final int CHOOSE_PROVINCE = 1001, CHOOSE_SCHOOL = 1002, CHOOSE_MAJOR = 1003;
    /**
     * Current choice at each level as an id and a name; null means not chosen.
     */
    TempleBean eduBean, provinceBean, schoolBean, majorBean;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.tv_province)
    TextView tvProvince;
    @BindView(R.id.tv_exam_school)
    TextView tvExamSchool;
    @BindView(R.id.tv_major)
    TextView tvMajor;
    private UserBean bean;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("修改专业");

        // Placeholder until getData replaces it with the loaded user.
        if (bean == null) bean = new UserBean();
        if (bean.cert1 == null) bean.cert1 = new ArrayList<UserBean.CertBean>();

        getData();
    }

    private void getData() {
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        RequestUtils utils = new RequestUtils(this, null);
        utils.tag(TAG);
        utils.url("https://edu-api.example/?service=User.GetUser");
        utils.parms(new ParmsBean("uid", uid));
        utils.parms(new ParmsBean("token", token));
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                String userinfo = object.getString("userinfo");
                bean = JSON.parseObject(userinfo, UserBean.class);
                setUI();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Closes the screen when the user can't be loaded.
                ContextHandler.finish();
            }
        });
    }

    private void setUI() {
        if (bean == null) return;
        // Seeds each level from the loaded user, so ok can submit unchanged values without picking
        // them again.
        eduBean = new TempleBean(bean.eid, bean.ename);
        provinceBean = new TempleBean(bean.pid, bean.pname);
        schoolBean = new TempleBean(bean.schoolid, bean.schoolname);
        majorBean = new TempleBean(bean.mid, bean.mname);
        tvEducation.setText(eduBean.name);
        tvProvince.setText(provinceBean.name);
        tvExamSchool.setText(schoolBean.name);
        tvMajor.setText(majorBean.name);
    }

    @OnClick(R.id.ll_education)
    public void chooseEdu() {
        // The list is fetched on every tap with no context passed, and the dialog opens only once
        // it arrives.
        RequestUtils util = new RequestUtils(null, null);
        util.tag(TAG);
        util.url("https://edu-api.example/?service=User.GetEducation");
        util.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                List<TempleBean> list = JSON.parseArray(object.getString("education"), TempleBean.class);
                new ChooseEducationDialog(ActChangeMajor.this, list, new ChooseEducationDialog.OnSelectEducationListener() {
                    @Override
                    public void getSelectedEdu(TempleBean bean) {
                        eduBean = bean;
                        LogUtil.e(eduBean.toString());
                        tvEducation.setText(bean.name);
                        // A new education level invalidates the province, school and major chosen
                        // for the old one.
                        provinceBean = null;
                        tvProvince.setText("");
                        schoolBean = null;
                        tvExamSchool.setText("");
                        majorBean = null;
                        tvMajor.setText("");
                    }
                }).show();
            }
        });

    }

    @OnClick(R.id.ll_province)
    public void chooseProvince() {
        // A level counts as chosen only if its bean is set and its text is non-empty.
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        Bundle bundle = new Bundle();
        // The place screen is opened with true under intent_value_a, which the certificate screen
        // does not send.
        bundle.putBoolean("intent_value_a", true);
        ContextHandler.toActivity(ActChoosePlace.class, CHOOSE_PROVINCE, bundle);
    }

    @OnClick(R.id.ll_exam_school)
    public void examSchool() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        }
        Bundle bundle = new Bundle();
        // Schools are listed for the chosen province id.
        bundle.putString("intent_value_a", provinceBean.id);
        ContextHandler.toActivity(ActExamSchool.class, CHOOSE_SCHOOL, bundle);
    }

    @OnClick(R.id.ll_major)
    public void chooseMajor() {
        if (eduBean == null || TextUtils.isEmpty(Utils.getString(tvEducation))) {
            ToastUtil.showShort("请先选择报考学历");
            return;
        }
        if (provinceBean == null || TextUtils.isEmpty(Utils.getString(tvProvince))) {
            ToastUtil.showShort("请先选择报考省份");
            return;
        }
        if (schoolBean == null || TextUtils.isEmpty(Utils.getString(tvExamSchool))) {
            ToastUtil.showShort("请先选择报考院校");
            return;
        }
        Bundle bundle = new Bundle();
        // Majors depend on both the education level and the school, passed as intent_value_a and
        // intent_value_b.
        bundle.putString("intent_value_a", eduBean.id);
        bundle.putString("intent_value_b", schoolBean.id);

        ContextHandler.toActivity(ActMajor.class, CHOOSE_MAJOR, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PROVINCE:
                    // A result without data returns early, so the lower choices are kept. With
                    // data, the new province clears the school and the major.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        provinceBean = (TempleBean) bundle.getSerializable("intent_value_a");
                        tvProvince.setText(provinceBean.name);
                    } else return;
                    schoolBean = null;
                    tvExamSchool.setText("");
                    majorBean = null;
                    tvMajor.setText("");
                    break;
                case CHOOSE_SCHOOL:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        schoolBean = (TempleBean) bundle.getSerializable("intent_value_a");
                        tvExamSchool.setText(schoolBean.name);
                    } else return;
                    // A new school clears the major.
                    majorBean = null;
                    tvMajor.setText("");
                    break;
                case CHOOSE_MAJOR:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        majorBean = (TempleBean) bundle.getSerializable("intent_value_a");
                        tvMajor.setText(majorBean.name);
                    }
                    break;
            }

        }
    }

    @OnClick(R.id.btn_ok)
    public void ok() {
        if (bean == null) {
            bean = new UserBean();
        }
        // Each level is checked in chain order and its id is copied into bean as it passes. A
        // missing later level therefore stops after the earlier ids are already written. Names are
        // copied only once all four levels are present.
        if (eduBean == null) {
            ToastUtil.showShort("请选择报考学历");
            return;
        } else
            bean.eid = eduBean.id;
        if (provinceBean == null) {
            ToastUtil.showShort("请选择报考省份");
            return;
        } else
            bean.pid = provinceBean.id;
        if (schoolBean == null) {
            ToastUtil.showShort("请选择报考院校");
            return;
        } else bean.schoolid = schoolBean.id;
        if (majorBean == null) {
            ToastUtil.showShort("请选择报考专业");
            return;
        } else bean.mid = majorBean.id;
        bean.ename = eduBean.name;
        bean.pname = provinceBean.name;
        bean.schoolname = schoolBean.name;
        bean.mname = majorBean.name;

        submit();
    }

    private void submit() {
        if (bean == null) return;
        String uid = MyApplication.getInstance().getUserId_2();
        String token = MyApplication.getInstance().getToken();
        RequestUtils utils = new RequestUtils(this, null);
        utils.tag(TAG);
        utils.url("https://edu-api.example/?service=User.EditUser");
        utils.parms(new ParmsBean("uid", uid));
        utils.parms(new ParmsBean("token", token));
        utils.parms(new ParmsBean("avatar", bean.avatar));
        utils.parms(new ParmsBean("nickname", bean.nickname));
        utils.parms(new ParmsBean("gender", bean.gender));
        utils.parms(new ParmsBean("age", bean.age));
        // Unlike the certificate screen, eid is sent here along with the other profile fields, and
        // no cert list is sent.
        utils.parms(new ParmsBean("eid", bean.eid));
        utils.parms(new ParmsBean("pid", bean.pid));
        utils.parms(new ParmsBean("schoolid", bean.schoolid));
        utils.parms(new ParmsBean("mid", bean.mid));
        utils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.showShort("修改成功");
                // On success the app-wide user is replaced by the updated bean and the caller
                // receives RESULT_OK.
                MyApplication.getInstance().setUserBean(bean);
                ActChangeMajor.this.setResult(RESULT_OK);
                ContextHandler.finish();
            }
        });

    }


    @Override
    protected int getViewLayout() {
        return R.layout.act_change_major;
    }

}
