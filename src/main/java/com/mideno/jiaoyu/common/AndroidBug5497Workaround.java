package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps a screen's content above the soft keyboard when the window draws under the status bar,
 * where adjustResize does not: the content's height follows the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The layout's root view, whose height is adjusted.
        child = content.getChildAt(0);
        // The listener stays registered for the view's lifetime and keeps this object alive.
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The height of the part of the window the keyboard leaves visible.
        int usableHeight = r.bottom - r.top;
        // The layout is only touched when this height changes and is above zero, so requestLayout
        // does not retrigger it endlessly.
        if (usableHeight != usableHeightPrevious && usableHeight > 0) {
            int fullHeight = child.getRootView().getHeight();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // The keyboard counts as open when it covers more than a quarter of the root. For
            // example, root 1920 and visible 1000 leave 920 > 480, so the content becomes 1000
            // high; otherwise it fills the window.
            params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
