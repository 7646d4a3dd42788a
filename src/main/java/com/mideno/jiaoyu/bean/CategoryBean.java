/*
 * Serializable holder of a name and two int ids, all set by its only constructor.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    public String name;
    public int resId;
    public int bgId;

    public CategoryBean(String name, int resId, int bgId) {
        this.name = name;
        this.resId = resId;
        this.bgId = bgId;
    }
}
