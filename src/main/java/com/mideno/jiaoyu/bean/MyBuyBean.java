/*
 * Serializable record of one purchase: order and payment fields, mostly strings, plus nested
 * ExamBean and CertBean records. The nested ExamBean shadows the top-level
 * com.mideno.jiaoyu.bean.ExamBean inside this class, so the exam field takes the nested type. Both
 * nested classes offer a getName that never returns null.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class MyBuyBean implements Serializable {
    public int orderType;//类型
    public String tradeNum;//交易单号
    public String amount;
    public String price;
    public String otid;
    public String modified;//修改时间
    public String id;
    public ExamBean exam;//套装试卷
    public CertBean cert;
    public String uid;
    public String orderNum;//订单号
    public String payStatus;//支付状态
    public String payWay;
    public String notify;//支付结果通知
    public String created;//创建时间

    @Override
    public String toString() {
        // Wraps every scalar in quotes, orderType included; exam and cert print through their own
        // toString, or as null when unset.
        return "{" +
                "orderType:'" + orderType + '\'' +
                ", tradeNum:'" + tradeNum + '\'' +
                ", amount:'" + amount + '\'' +
                ", price:'" + price + '\'' +
                ", otid:'" + otid + '\'' +
                ", modified:'" + modified + '\'' +
                ", id:'" + id + '\'' +
                ", exam:" + exam +
                ", cert:" + cert +
                ", uid:'" + uid + '\'' +
                ", orderNum:'" + orderNum + '\'' +
                ", payStatus:'" + payStatus + '\'' +
                ", payWay:'" + payWay + '\'' +
                ", notify:'" + notify + '\'' +
                ", created:'" + created + '\'' +
                '}';
    }

    public static class ExamBean implements Serializable {
        public int etype;
        public int examid;
        public String name;

        @Override
        public String toString() {
            return "{" +
                    "examid:'" + examid + '\'' +
                    ", name:'" + name + '\'' +
                    ", etype:" + etype +
                    '}';
        }

        /**
         * Replaces a null name with an empty string and keeps it, so the field itself reads empty
         * afterwards.
         */
        public String getName() {
            if (name == null) {
                name = "";
            }
            return name;
        }
    }

    public static class CertBean implements Serializable {
        /**
         * certType is a String here, unlike the int certType of CertsBean.
         */
        public String certType;
        public String name;//证书名称
        public int id;
        public int father_id;
        public int packing;
        public int level;

        /**
         * Same null-to-empty rule as ExamBean.getName; the stored field is changed on first call.
         */
        public String getName() {
            if (name == null) {
                name = "";
            }
            return name;
        }

        @Override
        public String toString() {
            return "{" +
                    "certType:'" + certType + '\'' +
                    ", name:'" + name + '\'' +
                    ", id:" + id +
                    ", father_id:" + father_id +
                    ", packing:" + packing +
                    ", level:" + level +
                    '}';
        }
    }
}
