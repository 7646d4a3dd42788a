/*
 * Animates ViewPager pages during a swipe: the current page and anything to its left stay fully
 * shown, while the page on its right stays in place, shrinking and fading instead of sliding in.
 * Pages more than one width away are made transparent.
 */
package com.mideno.jiaoyu.ui.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * PageTransformer
 */

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    // 定义一个最小的缩放值，就像百发弹弓的最低点一样，让左右两个页面都会显示
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1) { // 缩放页面除了中间的一个页面，其余的包括左右的页面全部设置为x=0，就是看不见
            page.setAlpha(0); // 透明度为0
        } else if (position <= 0) { // 当位置为中间和左侧时，按原样显示。
            page.setAlpha(1);
            page.setTranslationX(0);// 将x坐标为为0
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position); // 慢慢变得透明
            // MathAbs函数是求绝对值
            page.setTranslationX(pageWidth * -position);// 设置x坐标偏移，就像弹弓脚一样拉长一样，但是层次就是一个层次
            // 调整比例
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);// 将就是x坐标偏移，就像弹弓脚一样，改变大小，使看起来似乎有变化
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0);
        }
    }


}
