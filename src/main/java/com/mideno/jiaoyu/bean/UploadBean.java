/*
 * Serializable file path with a check flag; the only constructor sets both, so the false
 * initializer is always overwritten.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class UploadBean implements Serializable {
    public String path;//文件路径
    public boolean isCheck = false; //显示勾选/

    public UploadBean(String path, boolean isCheck) {
        this.path = path;
        this.isCheck = isCheck;
    }
}
