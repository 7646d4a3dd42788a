/*
 * Serializable certificate record with a type, ids, a name and a level, plus an isCheck flag that
 * starts false.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

/**
 * 证书信息
 */
public class CertsBean implements Serializable {
    public int certType;
    public int id;
    public int father_id;
    public String name;
    public int level;
    public boolean isCheck = false;

    @Override
    public String toString() {
        // Quotes only name, and isCheck is not printed.
        return "{" + "certType:" + certType + ", id:" + id + ", father_id:" + father_id + ", name:'" + name
                + '\'' + ", level:" + level + '}';
    }
}
