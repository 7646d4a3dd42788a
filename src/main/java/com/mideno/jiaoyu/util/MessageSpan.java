package com.mideno.jiaoyu.util;

/** What LinkMovementMethodExt hands on about a tap: the spans found under it. */
public class MessageSpan {
    /**
     * Holds the Object[] of spans found under the tap; the receiver has to cast it back.
     */
    private Object obj;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
