/*
 * Serializable record of one exam entry in a purchased set. toString quotes every value, ints
 * included, and leaves packing out.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

/**
 * 我的购买 套装信息
 */
public class MyCertExamBean implements Serializable {

    public int c;
    public String subject;
    public int examid;//试卷id
    public String created; //创建时间
    public int isfinish;
    public int ispay;
    public int packing;

    @Override
    public String toString() {
        return "{" +
                "c:'" + c + '\'' +
                ", ispay:'" + ispay + '\'' +
                ", examid:'" + examid + '\'' +
                ", subject:'" + subject + '\'' +
                ", created:'" + created + '\'' +
                ", isfinish:'" + isfinish + '\'' +
                '}';
    }
}
