/*
 * Serializable holder of a text label and two ints, all set by its only constructor.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class Home1Bean implements Serializable{
    public String text;
    public int bg;
    public int icon;

    public Home1Bean(String text, int bg, int icon) {
        this.text = text;
        this.bg = bg;
        this.icon = icon;
    }
}
