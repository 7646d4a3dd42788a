/*
 * Shows a fixed list of three public course names. The right title button and each row have click
 * listeners with empty bodies, so tapping either does nothing.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;

public class ActSelfExamPub extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private List<String> list = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("自考公共课");
        _setRight("更改资料", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Names are hard-coded here instead of requested, so the list is the same on every launch.
        list.add("中国近代史");
        list.add("马哲");
        list.add("英语");
        adapter = new MyAdapter(this, list, R.layout.row_self_exam_pub);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    class MyAdapter extends BaseAdapter<String> {

        public MyAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String data, final int position) {
            holder.setText(R.id.tv, data)
                    .setOnItemClickListener(view -> {
                    });
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.self_exam_pub;
    }
}
