package com.mideno.jiaoyu.bean;

import java.io.Serializable;

/** One choice of a list (education, province, school, major, level): id and name. */
public class TempleBean implements Serializable {
    public String id;
    public String name;
    /**
     * Neither constructor sets this, so it is 0 unless filled from parsed data.
     */
    public int isshow;

    public TempleBean() {
    }

    public TempleBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "{id:'" + id + "', name:'" + name + "', isshow:" + isshow + '}';
    }
}
