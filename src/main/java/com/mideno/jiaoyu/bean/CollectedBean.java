/*
 * Serializable entry with an id, a title, a progress value, a duration string and a choose flag.
 * Every field, isChoose included, comes from the single constructor, so its false initializer
 * never survives construction.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class CollectedBean implements Serializable {
    public int id;
    public boolean isChoose = false;
    public String title;
    public int progress;
    public String duration;

    public CollectedBean(int id, boolean isChoose, String title, int progress, String duration) {
        this.id = id;
        this.isChoose = isChoose;
        this.title = title;
        this.progress = progress;
        this.duration = duration;
    }
}
