/*
 * Serializable holder for one video or live course entry: scalar fields, a list of ListBean video
 * items and an optional LiveBean stream record. Only LiveBean overrides toString; the outer class
 * and ListBean print through Object's default.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;
import java.util.List;

public class LivingBean implements Serializable {
    public String pid;
    public int id;//视频id
    public String vtype;//视频类型
    public String vtypename;//方向类型名称
    public int ptype;//直播类型
    public String ptypename;//直播类型名称
    public String num;//指定的条数
    public String rid;
    public String lvid;
    public String subs;
    public List<LivingBean.ListBean> list;//数据
    public String type;//购买类型
    public String name;//直播名称
    public String packing;//套装id
    public String cover;//视频图片
    public int packingPayStatus;
    public LiveBean live;
    public long cur;//时间
    public int payStatus;
    public int certId;//题库id
    public double price; //课程价格

    /**
     * Every field is a string, including the times and the ids.
     */
    public static class ListBean implements Serializable {
        public String id;//视频id
        public String cplay;//视频链接
        public String play_time;//视频时长
        public String vaddr;//视频图片
        public String vname;//视频名称
        public String digg;
        public String vid;//视频id
        public String modified;//修改时间
        public String created;//创建时间
    }

    /**
     * Every field but room_id is a string; room_id is a long.
     */
    public static class LiveBean implements Serializable {
        public String stream_name;
        public String play_address;
        public String modify_time;
        public String namespace;
        public String id;
        public String uid;
        public String push_address;
        public long room_id;
        public String create_time;

        @Override
        public String toString() {
            // room_id is quoted like the string fields, so every value in the output appears in
            // quotes.
            return "{" +
                    "stream_name:'" + stream_name + '\'' +
                    ", play_address:'" + play_address + '\'' +
                    ", modify_time:'" + modify_time + '\'' +
                    ", namespace:'" + namespace + '\'' +
                    ", id:'" + id + '\'' +
                    ", uid:'" + uid + '\'' +
                    ", push_address:'" + push_address + '\'' +
                    ", room_id:'" + room_id + '\'' +
                    ", create_time:'" + create_time + '\'' +
                    '}';
        }
    }
}
