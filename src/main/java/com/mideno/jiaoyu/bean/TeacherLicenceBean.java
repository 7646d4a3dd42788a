package com.mideno.jiaoyu.bean;

/**
 * A teacher-licence question set for sale: packing is its price; canBuy is 0 once it is bought.
 */
public class TeacherLicenceBean {
    public int id;
    public String name;
    public double packing;
    /**
     * 0 means bought.
     */
    public int canBuy;
}
