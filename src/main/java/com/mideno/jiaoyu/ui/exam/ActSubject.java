/*
 * Lists six fixed exercise titles for a subject in a pull-to-refresh RecyclerView. The subject
 * TempleBean comes from the intent extras under intent_value_a. Without it the screen shows a
 * toast and finishes; with it, request runs once when the screen opens and again on each pull to
 * refresh. The question count in each row comes from the row's position and is not fetched.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.TempleBean;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.ToastUtil;

public class ActSubject extends BaseActivity {
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_data)
    LinearLayout noData;
    /**
     * Subject passed by the caller; it stays null when the intent has none.
     */
    TempleBean bean;
    /**
     * Fixed row titles, filled in init before the adapter is attached.
     */
    private List<String> list=new ArrayList<>();
    private MyAdapter adapter;




    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("科目习题");
        setStatue(noData,recyclerView);
        list.add("微观经济学习题");
        list.add("宏观经济学习题");
        list.add("政治经济学习题");
        list.add("计量经济学习题");
        list.add("国际金融");
        list.add("国际结算");
        adapter=new MyAdapter(this,list,R.layout.row_base_b);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Intent intent=getIntent();
        if (intent!=null){
            bean= (TempleBean) intent.getExtras().getSerializable("intent_value_a");
        }
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh does nothing without a subject; otherwise the refresh indicator is
                // closed as soon as request returns.
                if (bean!=null){
                    request();
                    refreshLayout.finishRefresh();
                }
            }

        });
        // The first load needs the subject too; without it the screen ends with an error toast.
        if (bean!=null){
            request();
        }else {
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
        }
    }

    private void request(){
    }

    class MyAdapter extends BaseAdapter<String>{


        public MyAdapter(Context context, List<String> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String s, int position) {
            // The count shown is 12 plus the row position: the first row reads 共12道题 and the sixth
            // reads 共17道题.
            holder.setText(R.id.tv_title,s).setText(R.id.tv_sub,"共"+(12+position)+"道题").setOnItemClickListener(null);
        }
    }
}
