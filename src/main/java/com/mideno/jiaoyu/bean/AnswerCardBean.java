/*
 * Serializable answer-card entry whose isCurrent flag starts false while the other fields keep
 * their defaults.
 */
package com.mideno.jiaoyu.bean;

import java.io.Serializable;

public class AnswerCardBean implements Serializable {
    public String id;
    public int position;
    public int etype;
    public String answer;
    public boolean isCurrent = false;
}
