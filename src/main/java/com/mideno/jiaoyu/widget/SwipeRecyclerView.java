package com.mideno.jiaoyu.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The grid of the upload screen; its rows are dragged through an ItemTouchHelper. */
public class SwipeRecyclerView extends RecyclerView {
    /**
     * Only the XML inflation constructor; it adds no behaviour to RecyclerView.
     */
    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
