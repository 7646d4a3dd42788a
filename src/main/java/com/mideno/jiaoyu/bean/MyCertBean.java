/*
 * Serializable record of one owned certificate with its list of SubjectsBean entries. isShow and
 * each subject's isCheck start false, and neither appears in toString output.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的购买证书
 */
public class MyCertBean implements Serializable {

    public String cert;//名称
    public String province;
    public int certId;
    public int packing;
    public int paystatus;
    public String father_id;
    public List<SubjectsBean> subjects;

    public boolean isShow = false;

    @Override
    public String toString() {
        // Every scalar is quoted, the ints included; subjects prints through each SubjectsBean's
        // toString.
        return "{" +
                "cert:'" + cert + '\'' +
                ", province:'" + province + '\'' +
                ", certId:'" + certId + '\'' +
                ", packing:'" + packing + '\'' +
                ", paystatus:'" + paystatus + '\'' +
                ", father_id:'" + father_id + '\'' +
                ", subjects:" + subjects +
                '}';
    }

    public static class SubjectsBean implements Serializable {
        public int c;
        public int d;
        public int id;
        public boolean isCheck = false;
        public String name;//科目名称
        public int cert_id;

        @Override
        public String toString() {
            return "{" +
                    "c:'" + c + '\'' +
                    "d:'" + d + '\'' +
                    ", id:'" + id + '\'' +
                    ", name:'" + name + '\'' +
                    ", cert_id:'" + cert_id + '\'' +
                    '}';
        }
    }
}
