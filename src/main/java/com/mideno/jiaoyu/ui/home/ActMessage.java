/*
 * Lists the user's messages in a RecyclerView, loaded on open and on pull-to-refresh. request
 * fetches the messages array and replaces the contents of the shared list field in place. It then
 * appends a locally built registration-welcome message and tells the adapter to redraw. The
 * adapter holds the same list instance, so the in-place clear and addAll are what make new data
 * visible. Tapping a row passes the whole NewsBean on to ActMessageDetail.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.NewsBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.DateUtil;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;

public class ActMessage extends BaseActivity {
    protected static final String TAG = ActMessage.class.getSimpleName();
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_data)
    LinearLayout noData;

    /**
     * Shared with the adapter by reference; it must be changed in place rather than reassigned, or
     * the adapter keeps showing the old list.
     */
    private List<NewsBean> list = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("我的消息");
        setStatue(noData, recyclerView);
        // The row listener casts the object back to NewsBean and ignores position and tag.
        adapter = new MyAdapter(this, list, R.layout.row_news,(position, object, tag) -> onItemClick((NewsBean) object));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
    }

    private void onItemClick(NewsBean bean) {
        Bundle bundle = new Bundle();
        // The bean goes in as a Serializable under intent_value_a, the key ActMessageDetail reads
        // it back from.
        bundle.putSerializable("intent_value_a", bean);
        ContextHandler.toActivity(ActMessageDetail.class, bundle);
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://api.edu-service.example/?service=Home.GetAllMessage")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.e(response.toString());

                        List<NewsBean> newsBeans = JSON.parseArray(response.get("messages").toString(), NewsBean.class);
                        // Clearing before addAll makes each refresh replace the rows instead of
                        // adding duplicates.
                        list.clear();
                        list.addAll(newsBeans);

                        // 注册日期
                        String userFirstTime = (String) SharedPreferencesUtil.get("user_first_time", "");
                        // When no registration time was stored, the current time is used, so the
                        // welcome message then shows the day it was built.
                        if (TextUtils.isEmpty(userFirstTime)) {
                            userFirstTime = DateUtil.getCurrentTime();
                        }
                        // 加上"恭喜您注册成功"的消息
                        list.add(list.size(), new NewsBean("", "恭喜您注册成功", "恭喜您注册成功，现在您可以使用APP内所有模块，如有疑问可以随时联系我们的客服，现在开始您的探索之旅吧。", userFirstTime, "1"));
                        // The welcome message is appended on every success, so list.size() is at
                        // least 1 here and the data branch is always taken once the response
                        // parses.
                        if (setHaveData(list.size() > 0)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    /**
     * Binds one NewsBean per row and forwards row taps to the listener given at construction; the
     * context is kept for colour lookups.
     */
    class MyAdapter extends BaseAdapter<NewsBean> {
        private Context context;
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<NewsBean> datas, int layoutId, OnItemClickListener listener) {
            super(context, datas, layoutId);
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, final NewsBean bean, final int position) {
            TextView tvContent = holder.getView(R.id.tv_content);
            // isread is dereferenced directly, so it must be non-null; "1" greys the content as
            // read, and any other value keeps it black.
            if (bean.isread.equals("1")) {// 已读状态
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.text_color_gray));
            } else {
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.text_color_black));
            }
            // created must be in the yyyy-MM-dd HH:mm:ss form; it is shown with the time dropped
            // and the dashes turned into slashes.
            holder.setText(R.id.tv_title, bean.title)
                    .setText(R.id.tv_content, bean.content)
                    .setText(R.id.tv_time, DateUtil.StringToString(bean.created, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"))
                    .setOnItemClickListener(v -> listener.OnClock(position, bean, 0));
        }
    }
}
