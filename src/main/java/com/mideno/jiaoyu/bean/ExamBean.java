/*
 * Serializable option entry with content text, a check flag and an option label. The no-arg
 * constructor leaves both strings null and isCheck false.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class ExamBean implements Serializable {
    public String content;
    public boolean isCheck;
    public String option;

    public ExamBean(String content, boolean isCheck, String option) {
        this.content = content;
        this.isCheck = isCheck;
        this.option = option;
    }

    public ExamBean() {
    }
}
