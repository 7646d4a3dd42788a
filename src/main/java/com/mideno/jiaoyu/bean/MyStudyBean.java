/*
 * Serializable subject entry with an isCheck flag that starts false. toString quotes every value
 * and leaves isCheck out.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

/**
 * 我的学习
 */
public class MyStudyBean implements Serializable {

    public int c;
    public int d;
    public int id;
    public boolean isCheck = false;
    public String name;//科目名称
    public String code;

    @Override
    public String toString() {
        return "{" +
                "c:'" + c + '\'' +
                "d:'" + d + '\'' +
                ", id:'" + id + '\'' +
                ", name:'" + name + '\'' +
                ", code:'" + code + '\'' +
                '}';
    }

}
