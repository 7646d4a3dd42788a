/*
 * Serializable record of ids, a year and a month, a subject name and a dd string, with a toString
 * that quotes only the two string fields.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class ExercisesDateBean implements Serializable {

    public int p_id;
    public int tmonth;
    public String subject;
    public int s_id;
    public int cs_id;
    public int tyear;
    public String dd;

    @Override
    public String toString() {
        return "{" + "p_id:" + p_id + ", tmonth:" + tmonth + ", subject:'" + subject + '\'' + ", s_id:" + s_id + ", cs_id:" + cs_id + ", tyear:" + tyear + ", dd:'" + dd + '\'' + '}';
    }
}
