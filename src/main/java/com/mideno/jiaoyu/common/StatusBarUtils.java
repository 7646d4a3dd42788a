/*
 * Sets the status bar colour from a colour resource and switches only the light-status-bar flag,
 * leaving every other system UI flag the decor view already has.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

/** Colours the status bar, with dark icons on it when darkText is true. */
public class StatusBarUtils {
    public static void setStatusBarMode(Activity activity, boolean darkText, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decor = window.getDecorView();
        // Starts from the current flags. OR sets the light bit for dark icons, and AND with its
        // complement clears it for light icons.
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
