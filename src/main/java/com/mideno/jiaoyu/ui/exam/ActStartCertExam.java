/*
 * Shows the user's avatar, name, gender and age with a certificate subject's name, and on submit
 * asks the server for that subject's exam. The profile map and subject bean both come from the
 * launching intent, and init closes the screen if either is missing, so setValue and startExam
 * only run with both set. A null reply opens a prompt that can lead to ActChangeMajor. A reply
 * with at least one question sends price, the score field, exam id, subject and questions on to
 * ActExaming, and an empty question list only shows a toast.
 */
package com.mideno.jiaoyu.ui.exam;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.PerfectInfoDialog;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.util.GlideUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActStartCertExam extends BaseActivity {
    /**
     * Subject being examined: its name fills the title view and its id is sent as the sid
     * parameter.
     */
    private MyCertBean.SubjectsBean bean;
    /**
     * Profile strings read by key: age, nickname, avatar and gender.
     */
    private Map<String, String> info;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_sex_age)
    TextView tvSexAge;
    @BindView(R.id.tv_exam_name)
    TextView tvTitle;

    @Override
    protected int getViewLayout() {
        return R.layout.act_start_cert_exam;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("我要考试");
        if (getIntent()!=null){
            info= (Map<String, String>) getIntent().getSerializableExtra("intent_value_a");
            bean= (MyCertBean.SubjectsBean) getIntent().getSerializableExtra("intent_value_b");
        }
        // Either extra missing means the screen cannot be filled, so it shows an error toast and
        // finishes instead of calling setValue.
        if (info==null || bean==null){
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
        }else {
            setValue();
        }
    }

    private void setValue() {
        String age=info.get("age");
        String nickname=info.get("nickname");
        String avatar=info.get("avatar");
        String gender=info.get("gender");
        // Gender code "0" becomes 女 and "1" becomes 男; any other code gives an empty label, and
        // the branches below then set no icon.
        String strGender = gender.equals("0")?"女":gender.equals("1")?"男":"";
        GlideUtil.loadHead(avatar,ivHead);
        tvName.setText(nickname);
        // The age part appears only when age is present: gender "1" with age "20" gives 男/20岁, and
        // a missing age leaves just 男.
        tvSexAge.setText(strGender+(age==null?"":"/"+age+"岁"));
        if (gender.equals("0")){
            Drawable drawable= getResources().getDrawable(R.mipmap.icon_gril_mylibrary);
            // setCompoundDrawables draws a drawable only within bounds already set on it, so its
            // minimum size is applied first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSexAge.setCompoundDrawables(drawable,null,null,null);
        }else if (gender.equals("1")){
            Drawable drawable= getResources().getDrawable(R.mipmap.icon_boy_mylibrary);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSexAge.setCompoundDrawables(drawable,null,null,null);
        }
        tvTitle.setText(bean.name);
    }

    @OnClick(R.id.btn_submit)
    public void startExam(){
        // The stored login token falls back to an empty string when none is saved.
        String token= (String) SharedPreferencesUtil.get("token","");
        new RequestUtils(this,null).tag(TAG).parms(new ParmsBean("token",token)).parms(new ParmsBean("sid",bean.id)).
                url("https://edu-api.example/?service=Exam.GetCertExamS").setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null body is handled as an incomplete profile; choosing option 0 in the dialog
                // opens ActChangeMajor with request code 1000.
                if (jsonObject==null){
                    new PerfectInfoDialog(ActStartCertExam.this, "请完善资料", which -> {
                        if (which==0){
                            ContextHandler.toActivity(ActChangeMajor.class, 1000);
                        }
                    }).show();
                    return;
                }
                // The exam value is turned back into JSON text with toString and parsed into a
                // list of Example beans.
                List<Example> examples= JSON.parseArray(jsonObject.get("exam").toString(),Example.class);
                if (examples!=null && examples.size()>=1){
                    double price=jsonObject.getDouble("price");
                    // The "score" field is read as a long and passed under intent_value_b.
                    long time=jsonObject.getLong("score");
                    int eid=jsonObject.getInteger("examid");
                    Bundle bundle=new Bundle();
                    bundle.putDouble("intent_value_a",price);
                    bundle.putLong("intent_value_b",time);
                    bundle.putInt("intent_value_c",eid);
                    bundle.putSerializable("intent_value_d",bean);
                    bundle.putSerializable("intent_value_e", (Serializable) examples);
                    // Mode flag for ActExaming: 3 here for a certificate exam, where the study
                    // exam screen passes 1.
                    bundle.putInt("intent_value_f",3);
                    ContextHandler.toActivity(ActExaming.class,1000,bundle,true);
                }else {
                    ToastUtil.showShort("没有试题");
                }
            }
        });
    }

}
