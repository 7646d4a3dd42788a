/*
 * Serializable title and int resource pair; the no-arg constructor leaves title null and res 0.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class MeBean implements Serializable {
    public String title;
    public int res;

    public MeBean() {
    }

    public MeBean(String title, int res) {
        this.title = title;
        this.res = res;
    }

}
