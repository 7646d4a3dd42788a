/*
 * Serializable holder of three strings, text, hint and url, all set by its only constructor.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class HelpBean implements Serializable{
    public String text;
    public String hint;
    public String url;

    public HelpBean(String text, String hint, String url) {
        this.text = text;
        this.hint = hint;
        this.url = url;
    }
}
