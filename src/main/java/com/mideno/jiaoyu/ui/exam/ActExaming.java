package com.mideno.jiaoyu.ui.exam;

import android.graphics.Color;

import com.mideno.jiaoyu.R;

/**
 * The exam screen. Its statics are the theme that the exam and review pages share: text sizes in
 * pixels, text and background colours, and the answer box background, in day mode until a screen
 * applies the saved mode.
 */
public class ActExaming {
    public static final int white = Color.WHITE;
    public static final int black = Color.BLACK;
    public static int ts12 = 36;
    public static int ts16 = 48;
    public static int textColor = black;
    public static int bgColor = white;
    public static int editTextBg = R.drawable.select_white_border_0dx_empty;
}
