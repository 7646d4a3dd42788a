/*
 * Shows a two-page first-run guide before the login screen, or skips straight to login once the
 * guide has been finished. init inflates the pages into list, then builds one gray dot per page,
 * then hooks up the sliding marker and the start button's fade. That order matters because the
 * dots are counted from list, and the marker's step is measured from the first two dots. Pressing
 * the start button, which appears on the last page, clears the shared-preference flag read at the
 * top of init and opens login.
 */
package com.mideno.jiaoyu.ui.guide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.listener.OnAnimationListener;
import com.mideno.jiaoyu.listener.OnMyPageChangeListener;
import com.mideno.jiaoyu.ui.login.ActLogin;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.AnimationUtil;
import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;

public class ActGuide extends BaseActivity {
    protected static final String TAG = ActLogin.class.getSimpleName();
    @BindView(R.id.in_ll)
    LinearLayout mIn_ll;
    @BindView(R.id.bt_start)
    TextView btStart;
    View view1, view2;
    @BindView(R.id.rl_dots)
    RelativeLayout rlDots;
    @BindView(R.id.in_viewpager)
    ViewPager viewPager;
    @BindView(R.id.iv_point)
    ImageView ivPoint;
    FrameLayout.LayoutParams params;
    private Activity context;
    private List<View> list=new ArrayList<>();


    @Override
    protected void init(Bundle bundle) {
        // Once the guide was finished (start() below), the app opens on login.
        if (!(Boolean) SharedPreferencesUtil.get("intent_value_a", true)) {
            ContextHandler.toActivity(ActLogin.class, true);
            return;
        }
        // White status bar; true adds a white view of the status bar's height above the content.
        Utils.setStatus(this, Color.parseColor("#ffffff"), true);
        // context must be set before initData, which inflates the pages through
        // LayoutInflater.from(context).
        context = this;
        // ivPoint is the marker that slides over the row of gray dots as the pages scroll.
        ivPoint.setImageResource(R.drawable.gray_dot1);
        initData();
        addPoint();
        movePoint();
    }

    @OnClick(R.id.bt_start)
    public void start() {
        // Storing false makes every later launch take the early return in init.
        SharedPreferencesUtil.put("intent_value_a", false);
        ContextHandler.toActivity(ActLogin.class, true);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        LayoutInflater lay = LayoutInflater.from(context);
        // Both pages come from the same layout, and setData then gives each one its own title,
        // text and picture.
        view1 = lay.inflate(R.layout.view_indicator_one, null);
        view2 = lay.inflate(R.layout.view_indicator_one, null);

        setData(view1, "AI押题", "大数据押题  轻松备考快速通关", R.mipmap.illustrator_01);
        setData(view2, "历年真题", "把握考试方向  深究命题规律", R.mipmap.illustrator_02);

        // The order of adding is the page order: view2 becomes page 1, the page that shows the
        // start button, and addPoint makes one dot per entry.
        list.add(view1);
        list.add(view2);
        viewPager.setAdapter(new ViewPagerAdatper(list));

        // 设置PageTransformer
        viewPager.setPageTransformer(true, new DepthPageTransformer());
    }

    private void setData(View view, String title, String content, int icon) {
        TextView mTvTitle = view.findViewById(R.id.tv1);
        TextView mTvContent = view.findViewById(R.id.tv2);
        ImageView mIvPic = view.findViewById(R.id.iv);

        mTvTitle.setText(title);
        mTvContent.setText(content);
        // The cast assumes the picture's parent in view_indicator_one is a ConstraintLayout.
        ConstraintLayout.LayoutParams params0 = (ConstraintLayout.LayoutParams) mIvPic.getLayoutParams();
        // The picture is two thirds of the screen wide and keeps a 500:756 width-to-height ratio;
        // on a 1080 px wide screen the width is 720 and the height is 720 * 756 / 500 = 1088 after
        // integer division.
        params0.width = ScreenUtil.getScreenWidth(this) * 2 / 3;
        params0.height = params0.width * 756 / 500;
        mIvPic.setLayoutParams(params0);
        GlideUtil.loadImage(this, icon, mIvPic);
    }

    //点儿距离
    private int mDistance;

    /**
     * 移动点儿
     */
    private void movePoint() {
        //计算出移动距离
        ivPoint.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // 当整个布局完成以后会调用的方法
                    @Override
                    public void onGlobalLayout() {
                        // Child positions are only known after layout, so the gap is measured
                        // here; it is the step between neighbouring dots, which is the dot width
                        // plus the 40 px right margin from addPoint, and it needs at least two
                        // dots in mIn_ll.
                        mDistance = mIn_ll.getChildAt(1).getLeft() - mIn_ll.getChildAt(0).getLeft();
                        // Removing the listener limits the measurement to a single pass.
                        ivPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
        viewPager.addOnPageChangeListener(new OnMyPageChangeListener() {
            // positionOffset百分比
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The marker offset follows the swipe fraction: with mDistance 60, position 0 and
                // positionOffset 0.5 the marker sits 30 px from the first dot, and it reaches 60
                // at page 1.
                float leftMargin = mDistance * (position + positionOffset);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivPoint.getLayoutParams();
                params.leftMargin = (int) leftMargin;
                ivPoint.setLayoutParams(params);
            }

            //页面选中时，修改按钮动画
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On the last page the start button fades in over 700 ms, and the dots are hidden
                // as soon as the fade starts.
                if (position == 1) {
                    btStart.setVisibility(View.VISIBLE);
                    btStart.startAnimation(AnimationUtil.getAlphaAnimation(0f, 1.0f, 700, new OnAnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            rlDots.setVisibility(View.GONE);
                        }
                    }));
                } else {
                    // Leaving the last page fades the button out over 300 ms and brings the dots
                    // back only when the fade ends; if the button was never shown, the dots are
                    // shown at once.
                    if (btStart.getVisibility() == View.VISIBLE) {
                        btStart.setVisibility(View.GONE);
                        btStart.startAnimation(AnimationUtil.getAlphaAnimation(1.0f, 0f, 300, new OnAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rlDots.setVisibility(View.VISIBLE);
                            }
                        }));
                    } else {
                        rlDots.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 添加点儿
     */
    private void addPoint() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This 40 px right margin is part of the gap that onGlobalLayout measures into mDistance.
        params.setMargins(0, 0, 40, 0);
        // There is one dot per page, so initData must fill list before this runs.
        for (int i = 0; i < list.size(); i++) {
            ImageView pointView = new ImageView(this);
            pointView.setImageResource(R.drawable.gray_dot);
            mIn_ll.addView(pointView, params);
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_guide;
    }

}
