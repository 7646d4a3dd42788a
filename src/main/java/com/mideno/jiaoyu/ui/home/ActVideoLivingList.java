/*
 * Hosts a live-session list and a recorded-video list as two pages of a pager that cannot be
 * swiped. The only way to change page is the two header buttons, which also swap their selected
 * state. Both fragments are created lazily in getItem and cached in fields.
 */
package com.mideno.jiaoyu.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.LinearLayout;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.ui.live.FragLivingListNew;
import com.mideno.jiaoyu.widget.NoScrollViewPager;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;

public class ActVideoLivingList extends BaseActivity {

    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;

    @Override
    protected int getViewLayout() {
        return R.layout.act_video_living_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("视频直播");

        // Swiping is turned off, so the page changes only through the header clicks. An offscreen
        // limit of 2 keeps both pages alive once they have been created.
        viewPager.requestDisallowInterceptTouchEvent(false);
        viewPager.setNoScroll(true);//设置为不可滑动
        viewPager.setOffscreenPageLimit(2);
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The initial highlight matches the pager's default page 0, the live list.
        llLiving.setSelected(true);

    }


    @OnClick(R.id.ll_living)
    public void living() {
        llLiving.setSelected(true);
        llVideo.setSelected(false);
        viewPager.setCurrentItem(0, false);
    }


    @OnClick(R.id.ll_video)
    public void video() {
        llLiving.setSelected(false);
        llVideo.setSelected(true);
        viewPager.setCurrentItem(1, false);
    }


    @BindView(R.id.ll_living)
    LinearLayout llLiving;
    @BindView(R.id.ll_video)
    LinearLayout llVideo;

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the live fragment and 1 the video fragment; any other position also
            // falls back to the live fragment, although getCount fixes the count at 2.
            switch (position) {
                case 0:
                    if (fragLiving == null) {
                        fragLiving = new FragLivingListNew();
                    }
                    return fragLiving;
                case 1:
                    if (fragVideo == null) {
                        fragVideo = new FragVideoListNew();
                    }
                    return fragVideo;
                default:
                    return fragLiving;
            }


        }


        @Override
        public int getCount() {
            return 2;
        }
    }
    private FragLivingListNew fragLiving;
    private FragVideoListNew fragVideo;

}
