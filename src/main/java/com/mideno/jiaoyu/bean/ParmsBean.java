/*
 * Key and value pair whose VALUE may hold any object; unlike the other beans here, it does not
 * implement Serializable.
 */
package com.mideno.jiaoyu.bean;

public class ParmsBean {
    public String KEY;
    public Object VALUE;

    public ParmsBean(String KEY, Object VALUE) {
        this.KEY = KEY;
        this.VALUE = VALUE;
    }

    @Override
    public String toString() {
        // VALUE is printed unquoted through its own toString, or as null.
        return "{" +
                "KEY:'" + KEY + '\'' +
                ", VALUE:" + VALUE +
                '}';
    }
}
