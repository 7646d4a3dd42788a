package com.mideno.jiaoyu.listener;

import android.view.animation.Animation;

/** An animation listener whose callbacks do nothing until overridden. */
public abstract class OnAnimationListener implements Animation.AnimationListener {
    /**
     * Subclasses override only the callbacks they need; the rest stay empty.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
