/*
 * Wraps a PopupWindow. The builder collects the content view, size, focus and outside-touch
 * settings, and create passes them once to the constructor. The result is shown below an anchor
 * and closed through dissmiss.
 */
package com.mideno.jiaoyu.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** A pop-up window around a content view, made with {@link PopupWindowBuilder}. */
public class CustomPopWindow {
    private final PopupWindow popupWindow;
    private final View view;

    private CustomPopWindow(PopupWindowBuilder builder) {
        view = builder.view;
        // The builder's values are read only here, so changing the builder afterwards does not
        // affect this window.
        popupWindow = new PopupWindow(builder.view, builder.width, builder.height, builder.focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
    }

    /**
     * Returns this so show can be chained right after create.
     */
    public CustomPopWindow showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
        return this;
    }

    /**
     * The view passed to setView, used to find its children after showing.
     */
    public View getView() {
        return view;
    }

    public void dissmiss() {
        popupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private View view;
        private int width;
        private int height;
        private boolean focusable;
        private boolean outsideTouchable;

        public PopupWindowBuilder(Context context) {
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * The values go straight to the PopupWindow constructor, so either pixels or
         * LayoutParams.WRAP_CONTENT and MATCH_PARENT work.
         */
        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public CustomPopWindow create() {
            return new CustomPopWindow(this);
        }
    }
}
