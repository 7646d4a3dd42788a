package com.mideno.jiaoyu.listener;

/** A click on an item: its position, the item, and a kind that the caller gives. */
public interface OnItemClickListener {
    /**
     * What type means is set by each caller; object may be any item.
     */
    void OnClock(int position, Object object, int type);
}
