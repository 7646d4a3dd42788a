/*
 * Shows a list of 50 placeholder majors. Tapping one fills a second list in the end-side drawer
 * with 50 entries derived from it, then opens the drawer. Tapping a drawer entry closes the drawer
 * and opens ActSubject with that entry. The drawer is locked against user swipes, so it opens only
 * from code, and back closes it before leaving the screen.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.TempleBean;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.util.ToastUtil;

public class ActSelfExamPro extends BaseActivity {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView1;
    /**
     * Lives inside the navigation view's first header, not in the activity layout, so it is looked
     * up in init rather than bound.
     */
    private RecyclerView recyclerView2;
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private MyAdapter1 adapter1;
    private MyAdapter2 adapter2;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("自考专业课");
        _setRight("更改资料", view -> {
            ToastUtil.showShort("更改资料");
        });
        // Locking closed blocks user gestures only, so openDrawer calls from code still open it.
        drawerLayout.setDrawerLockMode(drawerLayout.LOCK_MODE_LOCKED_CLOSED);
        recyclerView2 = navView.getHeaderView(0).findViewById(R.id.recycler_view1);
        for (int i = 0; i < 50; i++) {
            list1.add("模拟数据" + i);
        }
        adapter1 = new MyAdapter1(this, list1, R.layout.row_self_exam_pro1);
        recyclerView1.setAdapter(adapter1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));

        adapter2 = new MyAdapter2(this, list2, R.layout.row_self_exam_pro2);
        recyclerView2.setAdapter(adapter2);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));

    }

    class MyAdapter1 extends BaseAdapter<String> {
        public MyAdapter1(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String data, final int position) {
            holder.setText(R.id.tv_pro, data)
                    .setText(R.id.tv_pro_num, position + 2 + "个专业")
                    .setOnItemClickListener(view -> {
                        notifyDataChanged(data);
                    });
        }
    }

    private void notifyDataChanged(String data) {
        // Replaces the drawer list contents, for example with 北京:0 through 北京:49 when the tapped
        // row reads 北京.
        list2.clear();
        for (int i = 0; i < 50; i++) {
            list2.add(data + ":" + i);
        }
        adapter2.notifyDataSetChanged();
        // Opening is delayed 300 ms after the data change, using the drawer list's view to post
        // the task.
        recyclerView2.postDelayed(() -> {
            drawerLayout.openDrawer(Gravity.END);
        }, 300);
    }

    class MyAdapter2 extends BaseAdapter<String> {
        public MyAdapter2(Context context, List<String> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String data, final int position) {
            holder.setText(R.id.tv, data)
                    .setOnItemClickListener(view -> {
                        drawerLayout.closeDrawer(Gravity.END);
                        Bundle bundle = new Bundle();
                        // TempleBean receives the row position as text together with the row's
                        // label.
                        bundle.putSerializable("intent_value_a", new TempleBean(String.valueOf(position), data));
                        ContextHandler.toActivity(ActSubject.class, bundle);
                    });
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected int getViewLayout() {
        return R.layout.act_self_exam_pro;
    }
}
