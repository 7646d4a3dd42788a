/*
 * Serializable message record whose fields are all strings, isread included. It is built either
 * through the five-argument constructor or empty, with every field null.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class NewsBean implements Serializable {
    public String id;
    public String title;//标题
    public String content;//消息内容
    public String created;//创建时间
    public String isread;

    public NewsBean(String id, String title, String content, String created, String isread) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.created = created;
        this.isread = isread;
    }

    public NewsBean() {
    }

    @Override
    public String toString() {
        // Quotes each field, so an unset field prints as the quoted word null.
        return "{" +
                "id:'" + id + '\'' +
                ", title:'" + title + '\'' +
                ", content:'" + content + '\'' +
                ", created:'" + created + '\'' +
                ", isread:'" + isread + '\'' +
                '}';
    }


}
