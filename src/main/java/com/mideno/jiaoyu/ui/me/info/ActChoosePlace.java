/*
 * Shows the provinces returned by the User.GetProvince service as tappable labels in a FlowLayout,
 * and returns the tapped one to the caller with RESULT_OK under the "intent_value_a" extra. init
 * first reads the boolean "intent_value_a" extra and then calls getData. When that flag is true,
 * only entries whose isshow equals 1 are kept. doResult then builds one TextView per kept entry,
 * and each is wired to onItemClick.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.util.LogUtil;

public class ActChoosePlace extends BaseActivity {

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.flowlayout)
    FlowLayout flowLayout;
    /**
     * Assigned from the caller's extra before getData runs, because the response filter reads it.
     * It defaults to false when the extra is absent, and ActExamInfo launches this screen without
     * it.
     */
    private boolean isSelfExam = false;
    /**
     * Entries kept from the latest successful response; each success clears it before refilling.
     */
    private List<TempleBean> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.act_choose_place;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("选择报考地");
        setStatue(noData, flowLayout);
        if (getIntent() != null) {
            isSelfExam = getIntent().getBooleanExtra("intent_value_a", false);
        }
        getData();
    }

    /**
     * The result is set before finishing, so the caller's onActivityResult sees RESULT_OK and the
     * serialized entry under "intent_value_a".
     */
    private void onItemClick(TempleBean bean) {
        Intent intent = new Intent();
        intent.putExtra("intent_value_a", bean);
        setResult(RESULT_OK, intent);
        ContextHandler.finish();
    }

    private void getData() {
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.example/?service=User.GetProvince")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        list.clear();
                        List<TempleBean> temp = JSON.parseArray(object.getString("province"), TempleBean.class);
                        // Example: with isshow values 1, 0, 1 and the flag true, two entries are
                        // kept; with the flag false, all three are.
                        if (isSelfExam) {
                            for (int i = 0; i < temp.size(); i++) {
                                if (temp.get(i).isshow == 1)
                                    list.add(temp.get(i));
                            }
                        } else
                            list.addAll(temp);

                        LogUtil.e("是否为自考" + isSelfExam);
                        // Labels are built only when setHaveData returns true for the non-empty
                        // check, so an empty result adds no views.
                        if (setHaveData(list.size() > 0))
                            doResult(list);
                    }
                });
    }

    private void doResult(List<TempleBean> list) {

        LayoutInflater mInflater = LayoutInflater.from(this);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // The bean is final per iteration, so each label's listener returns its own entry
            // rather than the last one.
            final TempleBean bean = list.get(i);
            // 加载flow_layout.xml布局
            TextView view = (TextView) mInflater.inflate(R.layout.flow_layout, flowLayout, false);
            view.setText(bean.name);

            view.setOnClickListener(view1 -> onItemClick(bean));

            // The label was inflated with attach set to false, so the parent's layout params apply
            // and this addView is the only place it is attached.
            flowLayout.addView(view);
        }
    }
}
