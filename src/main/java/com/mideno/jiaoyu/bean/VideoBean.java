/*
 * Holds one video record as public mutable fields plus a list of Detail entries, each a single
 * playable item with its own address and counters. The outer class and Detail are Serializable, so
 * a record with its list can be serialized as a whole.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable {

    public String num;
    public int type;
    public String pid;
    public int certId;
    public String modified;
    public int payStatus;
    public int ptype;
    public String rid;
    /**
     * packing and price are doubles, so a price of 9.9 is printed by toString as price:'9.9'.
     */
    public double packing;
    public int packingPayStatus;
    public double price;
    public int id;
    public String vaddr;
    public String name;
    public String cover;
    public String ptypename;
    public String vtype;
    public String vtypename;
    public String created;
    public List<Detail> list;

    public static class Detail implements Serializable{
        public String digg;
        public String cplay;
        public String vid;
        public String modified;
        public String vaddr;
        public String id;
        public String vname;
        public String created;

        /**
         * All eight Detail fields are Strings, so each is printed single-quoted, and an unset
         * field shows as 'null'.
         */
        @Override
        public String toString() {
            return "{" +
                    "digg:'" + digg + '\'' +
                    ", cplay:'" + cplay + '\'' +
                    ", vid:'" + vid + '\'' +
                    ", modified:'" + modified + '\'' +
                    ", vaddr:'" + vaddr + '\'' +
                    ", id:'" + id + '\'' +
                    ", vname:'" + vname + '\'' +
                    ", created:'" + created + '\'' +
                    '}';
        }
    }


    /**
     * payStatus, ptype and price are numbers but are printed inside quotes, while id is not. type,
     * certId, packing and packingPayStatus do not appear in the output. The list is rendered
     * through each Detail's toString inside square brackets.
     */
    @Override
    public String toString() {
        return "{" +
                "vtypename:'" + vtypename + '\'' +
                ", vtype:'" + vtype + '\'' +
                ", pid:'" + pid + '\'' +
                ", modified:'" + modified + '\'' +
                ", payStatus:'" + payStatus + '\'' +
                ", ptype:'" + ptype + '\'' +
                ", rid:'" + rid + '\'' +
                ", price:'" + price + '\'' +
                ", id:" + id +
                ", vaddr:'" + vaddr + '\'' +
                ", name:'" + name + '\'' +
                ", cover:'" + cover + '\'' +
                ", ptypename:'" + ptypename + '\'' +
                ", num:'" + num + '\'' +
                ", created:'" + created + '\'' +
                ", list:" + list +
                '}';
    }
}
