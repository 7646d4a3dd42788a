/*
 * Shows a fixed list of three subject names in a vertical RecyclerView, with MyAdapter binding
 * each name into the tv text view of its row.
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
import sing.MaterialRefreshLayout;
import sing.butterknife.BindView;

public class ActGraduateExamMultiple extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    private List<String> list = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        _setTitle("考研综合");
        _setRight("更改资料", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Rows appear in insertion order; the list is built once here and never reloaded.
        list.add("逻辑");
        list.add("数学");
        list.add("写作");
        adapter = new MyAdapter(this, list, R.layout.row_base_a);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Single-layout adapter over the strings; each binding sets the row's tv text to its item and
     * attaches an item click listener.
     */
    class MyAdapter extends BaseAdapter<String> {

        public MyAdapter(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String item, int position) {
            holder
                    .setText(R.id.tv, item)
                    .setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }
    }
}
