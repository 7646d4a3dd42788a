/*
 * Holds one user's profile as public mutable fields, with the user's certificates held in two
 * differently shaped lists: cert1 holds flat CertBean entries and cert holds CertSBean groups,
 * each carrying its own family list of CertsBean. The outer class and both nested classes are
 * Serializable, so a whole user can be serialized; a CertSBean with a non-empty family list also
 * needs CertsBean to be serializable for that to succeed.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {

    public String nickname;
    public String avatar;
    public String gender;
    public String age;
    /**
     * pid is a String here, while CertBean.pid and CertSBean.pid are ints, so matching a user to a
     * certificate by pid needs a conversion.
     */
    public String pid;
    public String schoolid;
    public String mid;
    public String pname;
    public String schoolname;
    public String mname;
    public String eid;
    public String ename;
    public int score;
    public int weektime;
    public int totaltime;
    /**
     * The numeric fields default to 0 and the lists to null until assigned, and toString prints a
     * null list as the text null.
     */
    public List<CertBean> cert1;
    public List<CertSBean> cert;


    public static class CertBean implements Serializable {

        public int pid;
        public String pname;
        public int cid;
        public String cname;
        public String name;
        public int id;

        @Override
        public String toString() {
            return "{" +
                    "pid:" + pid +
                    ", pname:'" + pname + '\'' +
                    ", cid:" + cid +
                    ", cname:'" + cname + '\'' +
                    ", name:'" + name + '\'' +
                    ", id:" + id +
                    '}';
        }
    }

    public static class CertSBean implements Serializable {
        public String pname;
        public int pid;
        public String certName;
        public String certId;
        public List<CertsBean> family;

        @Override
        public String toString() {
            return "{" +
                    "pname:'" + pname + '\'' +
                    ", pid:" + pid +
                    ", certName:'" + certName + '\'' +
                    ", certId:'" + certId + '\'' +
                    ", family:" + family +
                    '}';
        }
    }
    

    /**
     * Builds a brace-wrapped key:value text with unquoted keys and single-quoted strings, so it is
     * not valid JSON; a null String field prints as 'null'. The lists go through List.toString,
     * which calls each element's toString, so cert1 with one entry renders as [{pid:1, pname:'a',
     * ...}].
     */
    @Override
    public String toString() {
        return "{" +
                "nickname:'" + nickname + '\'' +
                ", avatar:'" + avatar + '\'' +
                ", gender:'" + gender + '\'' +
                ", age:'" + age + '\'' +
                ", pid:'" + pid + '\'' +
                ", schoolid:'" + schoolid + '\'' +
                ", mid:'" + mid + '\'' +
                ", pname:'" + pname + '\'' +
                ", schoolname:'" + schoolname + '\'' +
                ", mname:'" + mname + '\'' +
                ", eid:'" + eid + '\'' +
                ", ename:'" + ename + '\'' +
                ", score:" + score +
                ", weektime:" + weektime +
                ", totaltime:" + totaltime +
                ", cert1:" + cert1 +
                ", cert:" + cert +
                '}';
    }
}
