/*
 * Library entry screen with three image buttons, each running check() first and doing nothing when
 * it returns false: self-study opens ActSelfExamLibrary, graduate opens ActCommonWeb with a title
 * and page address, and certificate opens ActCertExamLibrary.
 */
package com.mideno.jiaoyu.ui.library;

import android.os.Bundle;
import android.view.View;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;

import sing.butterknife.OnClick;

public class FragLibrary extends BaseFragment {

    private final String TAG = FragLibrary.class.getSimpleName();


    @Override
    protected int getViewLayout() {
        return R.layout.frag_library;
    }

    @Override
    protected void init(View mainView) {

    }

    @OnClick(R.id.iv_self)
    public void selfExam() {
        if (!check())
            return;
        ContextHandler.toActivity(ActSelfExamLibrary.class);
    }

    @OnClick(R.id.iv_graduate)
    public void graduateExam() {
        if (!check())
            return;
        Bundle bundle = new Bundle();
        // Title and page address are passed under the keys intent_value_a and intent_value_b.
        bundle.putString("intent_value_a", "考研");
        bundle.putString("intent_value_b", "http://www.consult.example/keju/ask.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }

    @OnClick(R.id.iv_cert)
    public void certificate() {
        if (!check())
            return;
        ContextHandler.toActivity(ActCertExamLibrary.class);
    }

}
