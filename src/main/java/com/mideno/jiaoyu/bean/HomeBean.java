/*
 * Serializable holder for parsed home data: a message plus lists of TempleBean, Banner and
 * RecommendBean entries. Banner is an inner class and RecommendBean a static nested one, and each
 * has its own toString.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;
import java.util.List;

public class HomeBean implements Serializable {

    public String message;
    public List<TempleBean> hot;//热门课程♥热门课程列表
    public List<Banner> banner;//列表
    public List<RecommendBean> push;//推荐试题

    @Override
    public String toString() {
        // Prints message, hot and banner; each list renders its elements through their own
        // toString, or prints null when the list is unset.
        return "{" +
                "message:'" + message + '\'' +
                ", hot:" + hot +
                ", banner:" + banner +
                '}';
    }

    /**
     * Being a non-static inner class, each Banner instance is tied to an enclosing HomeBean
     * instance, unlike RecommendBean.
     */
    public class Banner implements Serializable {

        public String title;//名称
        public String id;//id
        public String bimg;//图片
        public String inaction;//跳转页面

        @Override
        public String toString() {
            return "{" +
                    "title:'" + title + '\'' +
                    ", id:'" + id + '\'' +
                    ", bimg:'" + bimg + '\'' +
                    ", inaction:'" + inaction + '\'' +
                    '}';
        }
    }

    public static class RecommendBean implements Serializable {
        public int sid;//sid
        public String cc;
        public String title;//名称
        public int tmonth;
        public int tyear;
        public String cert;//证书名称
        public String subject;//科目名称

        @Override
        public String toString() {
            // Quotes only the string fields; sid, tmonth and tyear print bare.
            return "{" +
                    "sid:" + sid +
                    ", cc:'" + cc + '\'' +
                    ", title:'" + title + '\'' +
                    ", tmonth:" + tmonth +
                    ", tyear:" + tyear +
                    ", cert:'" + cert + '\'' +
                    ", subject:'" + subject + '\'' +
                    '}';
        }
    }
}
