/*
 * Exam tab fragment whose toolbar extends under the status bar. Its three buttons open the
 * self-exam list, a web page titled 考研, and ActGraduateExamList, each only after check() returns
 * true.
 */
package com.mideno.jiaoyu.ui.exam;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.OnClick;

public class FragExam extends BaseFragment {
    @Override
    protected int getViewLayout() {
        return R.layout.frag_exam;
    }

    @Override
    protected void init(View view) {
        ViewGroup.LayoutParams params=toolbar.getLayoutParams();
        // Height grows by the status bar height and the same amount becomes top padding, so a 56px
        // bar under a 24px status bar becomes 80px tall with 24px padding and its content stays
        // below the status bar.
        params.height+= Utils.getStatusBarHeight(getActivity());
        toolbar.setLayoutParams(params);
        toolbar.setPadding(0,Utils.getStatusBarHeight(getActivity()),0,0);
        _setHindBack();
        _setTitle("模拟考试");
        toolbar.findViewById(R.id.iv_right).setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_self_exam)
    public void selfExam(){
        // Every button first calls check(); when it returns false nothing opens.
        if (!check()){
            return;
        }
        ContextHandler.toActivity(ActSelfExamList.class);
    }

    @OnClick(R.id.btn_graduate_exam)
    public void graduateExam(){
        if (!check()){
            return;
        }
        Bundle bundle=new Bundle();
        // The page title and address go to ActCommonWeb as two string extras.
        bundle.putString("intent_value_a","考研");
        bundle.putString("intent_value_b","http://pages.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class,bundle);
    }

    @OnClick(R.id.btn_certificate_exam)
    public void certificate(){
        if (!check()){
            return;
        }
        // The certificate button opens ActGraduateExamList.
        ContextHandler.toActivity(ActGraduateExamList.class);
    }
}
