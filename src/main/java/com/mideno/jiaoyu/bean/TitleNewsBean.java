/*
 * Serializable news item with string fields only and no constructor but the default, so every
 * field starts null until set. toString quotes each field.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class TitleNewsBean implements Serializable{

    public String id;
    public String title;
    public String created;
    public String content;
    public String img;

    @Override
    public String toString() {
        return "{" +
                "id:'" + id + '\'' +
                ", title:'" + title + '\'' +
                ", created:'" + created + '\'' +
                ", content:'" + content + '\'' +
                ", img:'" + img + '\'' +
                '}';
    }
}
