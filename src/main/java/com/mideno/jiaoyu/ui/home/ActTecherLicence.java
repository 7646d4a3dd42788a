/*
 * Presents the teacher-licence exercise purchase page, with two full-width images sized to fixed
 * aspect ratios and a buy button that opens a package chooser. Each time the activity resumes with
 * a logged-in user, request() refreshes the score and the package list. buy() reads both when a
 * package is picked and forwards it to ActConfirmOrder with request code 1000.
 */
package com.mideno.jiaoyu.ui.home;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TeacherLicenceBean;
import com.mideno.jiaoyu.common.ChooseLicenceDialog;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActTecherLicence extends BaseActivity {

    @BindView(R.id.iv_top)
    ImageView ivTop;

    private List<TeacherLicenceBean> list = new ArrayList<>();
    /**
     * Score from the latest response, sent to the order screen along with the chosen package.
     */
    private long score;

    @Override
    protected int getViewLayout() {
        return R.layout.act_techer_licence;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("教师资格证习题购买");
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivTop.getLayoutParams();
        lp.width = ScreenUtil.getScreenWidth(this);
        // Height keeps the banner at 1411:2000 of its width; a 1080-pixel-wide screen gives 1080 *
        // 1411 / 2000 = 761 after integer division.
        lp.height = lp.width * 1411 / 2000;
        ivTop.setLayoutParams(lp);

        GlideUtil.loadImage(this, R.mipmap.bg_banner_teacher_licence, ivTop);

        ImageView imageView = findViewById(R.id.iv_bot);
        lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        lp.width = ScreenUtil.getScreenWidth(this);
        // The same scaling at 677:750, where a width of 1080 gives 974.
        lp.height = lp.width * 677 / 750;
        imageView.setLayoutParams(lp);

        GlideUtil.loadImage(this, R.mipmap.bg_techer_licence, imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting on every resume rather than only in init means returning from the order
        // screen refetches canBuy and score. Logged-out users get no request, so the list stays
        // empty.
        if (MyApplication.getInstance().isLogin(null)) {
            request();
        }
    }

    @OnClick(R.id.right_bt)
    public void buy() {
        if (!check()) {
            return;
        }
        // With no packages loaded yet, the tap does nothing.
        if (list.size() > 0) {
            ActTecherLicence that = this;
            new ChooseLicenceDialog(this, list, bean -> {
                // A canBuy of 0 only shows a toast; any other value opens the order screen.
                if (bean.canBuy == 0) {
                    ToastUtil.showShort("已购买");
                } else {
                    Bundle bundle = new Bundle();
                    // Extras use keys a to d and f; key e is not set here.
                    bundle.putDouble("intent_value_a", bean.packing);
                    bundle.putLong("intent_value_b", that.score);
                    bundle.putInt("intent_value_c", bean.id);
                    bundle.putString("intent_value_d", bean.name);
                    bundle.putInt("intent_value_f", 3);
                    ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
                }
            }).show();
        }
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu-app.example/?service=Home.GetTecherLicence")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        score = body.getLong("score");
                        // The list is replaced rather than cleared, so a dialog that is already
                        // open keeps the previous list object.
                        list = JSON.parseArray(body.getString("data"), TeacherLicenceBean.class);
                    }
                });
    }

}
