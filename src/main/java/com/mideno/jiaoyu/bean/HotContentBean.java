/*
 * Serializable holder for one hot-content record, with nested cert, subject and video-exam records
 * that may be set alongside it. getShowtype turns the int showtype into a display label.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class HotContentBean implements Serializable {
    public String isshow;
    public String id;
    public String rid;//对应id
    public int htype;
    public int showtype; //对应 下 4 历年真题 3 视频讲解 1 套装
    public String modified;
    public String created;
    public CertBean cert;
    public ShubjectBean shubject;
    public YmspBean ymsp;

    /**
     * Returns the label for showtype: 1 is set exercises, 2 hot-course exercises, 3 video and 4
     * past exam papers. Any other value, 0 included, gives an empty string, never null.
     */
    public String getShowtype() {
        if (showtype == 1) {
            return "套装习题";
        } else if (showtype == 2) {
            return "热门课程习题";
        } else if (showtype == 3) {
            return "视频";
        } else if (showtype == 4) {
            return "历年真题";
        } else {
            return "";
        }
    }

    /**
     * These nested classes are Serializable too, so a HotContentBean with one of them set can be
     * serialized.
     */
    public static class CertBean implements Serializable {
        public int id;
        public int father_id;
        public String name;
        /**
         * level is a String here, unlike the int level in CertsBean and MyBuyBean.CertBean.
         */
        public String level;
        public int certType;
        public int paystatus;
        public int packing;
    }

    public static class ShubjectBean implements Serializable {

        public int id;
        public String name;
        public String code;
        public int cert_id;
        public int paystatus;
        public int packing;
    }

    public static class YmspBean implements Serializable {
        public int id;
        public int tmonth;
        public String modified;
        public int tyear;
        public String e_id;

        public String score;
        public int cs_id;
        public int p_id;
        public int s_id;
        public String created;
        public int certId;
        public String sort;
        public String title;
        public int paystatus;
        public int packing;
    }
}
