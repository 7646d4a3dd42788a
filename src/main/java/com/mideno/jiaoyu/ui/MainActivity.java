/*
 * Builds the five tab pages once and ties each radio button to the pager page at the same index.
 * Swiping is off and every page is kept alive, so only the tabs change page. When someone is
 * logged in it fetches their profile into the application object. Activity results that the
 * support library does not route to a fragment itself are passed by hand to the page on screen.
 */
package com.mideno.jiaoyu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.MyFragmentPageAdapter;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.ui.exam.FragExam;
import com.mideno.jiaoyu.ui.home.FragHome;
import com.mideno.jiaoyu.ui.library.FragLibrary;
import com.mideno.jiaoyu.ui.library.FragLibraryTemp;
import com.mideno.jiaoyu.ui.me.FragMe;
import com.mideno.jiaoyu.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;

/**
 * The tab host after login: 首页, 题库, 历年真题, 模拟考试, 我的. The statics are the sub-tabs that
 * the exercise, exam and library pages remember.
 */
public class MainActivity extends BaseActivity {
    /** 0 自考, 1 资格证 */
    public static int exercises;
    /** 0 自考, 1 证书 */
    public static int exam_page;
    /** 0 自考, 1 证书 */
    public static int library_page;
    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;
    /**
     * The order must match the order of the radio buttons in rg_tab, because a button's child
     * index picks the page.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.act_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        fragments.add(new FragHome()); // 首页
        fragments.add(new FragLibrary()); // 题库
        fragments.add(new FragLibraryTemp()); // 历年真题
        fragments.add(new FragExam()); // 模拟考试
        fragments.add(new FragMe()); // 我的
        viewPager.setNoScroll(true);
        // A limit equal to the page count keeps the view of every page alive, so switching tabs
        // never rebuilds one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragments));
        rgTab.setOnCheckedChangeListener((group, checkedId) ->
                viewPager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)), false));
        loadUser();
    }

    /** 首页 */
    public void home() {
        // Checking the button fires the listener set in init, which moves the pager to that
        // button's page.
        rgTab.check(R.id.rb_home);
    }

    /** Caches the logged-in user's profile for the pages that show it. */
    private void loadUser() {
        // Without a login there is nothing to fetch, and the cached profile is left as it is.
        if (!MyApplication.getInstance().isLogin(null)) {
            return;
        }
        new RequestUtils(null, null).tag(TAG)
                .parms(new ParmsBean("uid", MyApplication.getInstance().getUserId_2()))
                .parms(new ParmsBean("token", MyApplication.getInstance().getToken()))
                .url("https://edu-api.example/?service=User.GetUser")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        MyApplication.getInstance().setUserBean(JSON.parseObject(object.getString("userinfo"), UserBean.class));
                    }
                });
    }

    /** A result for a screen that a tab started through ContextHandler goes on to that tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request started from a support Fragment carries that fragment's index in its upper 16
        // bits and is delivered by the activity itself. A plain code such as 1002 gives 1002 >> 16
        // == 0 and is sent on to the current page here.
        if (requestCode >> 16 == 0) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
    }
}
