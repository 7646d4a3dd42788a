/*
 * Hosts two fragments in a pager and switches between them from two tab views: the living tab
 * shows the video list and the video tab shows the exam list. Each click marks its own tab
 * selected, clears the other one and jumps to the matching page. The adapter creates each fragment
 * once and reuses it from a field.
 */
package com.mideno.jiaoyu.ui.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.LinearLayout;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.ui.home.FragVideoListNew;
import com.mideno.jiaoyu.widget.NoScrollViewPager;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;

/**
 * 健康管理师
 */
public class ActHealth extends BaseActivity {

    @BindView(R.id.ll_living)
    LinearLayout llLiving;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;
    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    private FrgExamList fragExam;
    private FragVideoListNew fragVideo;

    @Override
    protected void init(Bundle bundle) {
        _setTitle("健康管理师");
        viewPager.requestDisallowInterceptTouchEvent(false);
        viewPager.setNoScroll(true);
        // A limit of 2 keeps both pages attached, so switching tabs does not destroy either
        // fragment's view.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // This matches the pager's starting page 0 with the first tab.
        llLiving.setSelected(true);
    }

    @OnClick(R.id.ll_living)
    public void living() {
        llLiving.setSelected(true);
        llVideo.setSelected(false);
        // Passing false jumps to the page with no smooth-scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @OnClick(R.id.ll_video)
    public void video() {
        llLiving.setSelected(false);
        llVideo.setSelected(true);
        viewPager.setCurrentItem(1, false);
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_health_list;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 is the video list and page 1 is the exam list, even though the first tab is
            // named living. The fragments are cached in fields, so each one is created only once.
            switch (position) {
                case 0:
                    if (fragVideo == null) {
                        fragVideo = new FragVideoListNew();
                    }
                    return fragVideo;
                case 1:
                    if (fragExam == null) {
                        fragExam = new FrgExamList();
                    }
                    return fragExam;
                // getCount returns 2, so the pager only ever asks for positions 0 and 1.
                default:
                    return fragExam;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
