package com.mideno.jiaoyu.adapter;

import android.app.Activity;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;

/**
 * The episodes of a course, one button each; the episode now playing is shown selected. The strip
 * on the course page (horizontal) shows the numbers, the full list also the episode names.
 */
public class VideoAdapter extends BaseAdapter<VideoBean.Detail> {
    private int selectedPosition;
    /**
     * This is false until setHorizontal is called. It is read at bind time, so set it before the
     * list is drawn.
     */
    private boolean horizontal;
    private OnItemClickListener listener;

    public VideoAdapter(Activity activity, int selectedPosition, List<VideoBean.Detail> list, int layoutRes, OnItemClickListener listener) {
        super(activity, list, layoutRes);
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void selectVideo(int position) {
        // This only stores the position; rows change their look once the adapter is told to
        // redraw.
        selectedPosition = position;
    }

    @Override
    protected void bindData(BaseViewHolder holder, VideoBean.Detail detail, int position) {
        // Numbers start at 1: position 0 shows "1", or "1", a newline and the name in the full
        // list. The listener still gets the 0-based position.
        holder.setText(R.id.tv, horizontal ? String.valueOf(position + 1) : (position + 1) + "\n" + detail.vname)
                .setOnItemClickListener(v -> listener.OnClock(position, detail, 0));
        holder.getView(R.id.tv).setSelected(position == selectedPosition);
    }
}
