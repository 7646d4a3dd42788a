/*
 * Binds a list of TitleNewsBean entries to rows that show the title and time. A row click reports
 * the row's adapter position through the GetId callback. That callback must be set with setGetId
 * before any row is tapped.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.TitleNewsBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import java.util.ArrayList;

class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference and its size is read on each getItemCount call, so a
     * caller that changes the list must notify the adapter.
     */
    private ArrayList<TitleNewsBean> mTitleNewsBeans;
    private OnItemClickListener listener;
    private Context mContext;
    private GetId mGetId;


    public CommentAdapter(Context mContext, ArrayList<TitleNewsBean> mTitleNewsBeans, OnItemClickListener listener) {
        this.mContext = mContext;
        this.mTitleNewsBeans = mTitleNewsBeans;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_news_txt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTv_time.setText(mTitleNewsBeans.get(position).created);
        holder.mTv_content.setText(mTitleNewsBeans.get(position).title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and passed on as is.
                mGetId.setId(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mTitleNewsBeans.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTv_time;
        private final TextView mTv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_content = itemView.findViewById(R.id.tv_content);
            mTv_time = itemView.findViewById(R.id.tv_time);
        }
    }

    public void setGetId(GetId mGetId) {
        this.mGetId = mGetId;
    }

    /**
     * The value received is the row's adapter position, not a field taken from the bean.
     */
    public interface GetId{
        void setId(int id);
    }
}
