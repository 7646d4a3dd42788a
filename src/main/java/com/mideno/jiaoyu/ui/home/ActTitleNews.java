/*
 * Shows a single-page list of headline news items fetched from the server, fetched again on
 * pull-to-refresh, and opens a detail screen when a row is tapped. The activity owns one list that
 * the inner adapter also holds, so request() refills that list in place and then notifies the
 * adapter. Each row uses either a text-only or an image layout depending on whether the item has
 * an image URL. The spacing between rows is worked out from the current and previous items, so
 * rows look different depending on which kinds sit next to each other.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TitleNewsBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.DateUtil;

/**
 * 科举头条列表
 */
public class ActTitleNews extends BaseActivity {

    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_data)
    LinearLayout noData;

    /**
     * Created in init; the network callback only calls notifyDataSetChanged on it, so init must
     * run before any request completes.
     */
    private MyAdapter adapter;
    /**
     * The same instance is passed to MyAdapter, which keeps its own reference; it must be mutated
     * in place rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<TitleNewsBean> list = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {

        _setTitle("科举头条");

        setStatue(noData, recyclerView);

        recyclerView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The layout id given here is only a default, because MyAdapter picks each row's layout
        // itself in getLayoutId. The listener casts the untyped item back to TitleNewsBean before
        // handing it on.
        adapter = new MyAdapter(this, list,R.layout.row_title_news_txt,(position, item, type) -> onItemClick((TitleNewsBean)item));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The refresh layout is also passed to RequestUtils in request(), so a refresh and the
        // first load both go through the same call.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
    }

    private void onItemClick(TitleNewsBean item) {

        Bundle bundle = new Bundle();
        // The whole bean is passed as a Serializable under this key, so the receiving screen has
        // to read it with the same key.
        bundle.putSerializable("intent_value_a", item);
        ContextHandler.toActivity(ActTitleNewDetail.class, bundle);

    }

    /**
     * Adapter that switches between two row layouts per item and sets spacers and margins by
     * comparing each row with the one above it.
     */
    class MyAdapter extends BaseAdapter<TitleNewsBean> implements BaseAdapter.MultiTypeSupport<TitleNewsBean>{

        private OnItemClickListener listener;
        private List<TitleNewsBean> list;
        private int space_10, space_15;

        public MyAdapter(Context context, List<TitleNewsBean> list, int resId, OnItemClickListener listener) {
            super(context, list, resId);
            // Registers this adapter as its own multi-type support, so the getLayoutId override
            // below decides the layout for each row.
            multiTypeSupport = this;
            this.listener = listener;
            this.list = list;
            // Converted to pixels once here so that bindData does not query resources for every
            // row.
            space_10 = ActTitleNews.this.getResources().getDimensionPixelSize(R.dimen.dp_10_x);
            space_15 = ActTitleNews.this.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
        }

        @Override
        public int getLayoutId(TitleNewsBean item, int position) {
            // TextUtils.isEmpty already returns true for null, so both null and "" give the
            // text-only row.
            if (item.img == null || TextUtils.isEmpty(item.img)) {
                return R.layout.row_title_news_txt;
            } else {
                return R.layout.row_title_news_img;
            }

        }

        @Override
        protected void bindData(BaseViewHolder holder, TitleNewsBean item, int position) {
            // The created timestamp is converted from the "yyyy-MM-dd HH:mm:ss" pattern to
            // "yyyy/MM/dd", so only the date part is shown.
            holder.setText(R.id.tv_content, item.title)
                    .setText(R.id.tv_time, DateUtil.StringToString(item.created,
                            "yyyy-MM-dd HH:mm:ss","yyyy/MM/dd"))
                    .setOnItemClickListener(v -> listener.OnClock(position, item, 0));

            if (item.img != null) {
                GlideUtil.loadSquareNoline(ActTitleNews.this, item.img, holder.getView(R.id.iv_image));
            }

            LinearLayout space = holder.getView(R.id.space);
            // The first row never gets a top spacer.
            if (position == 0) {
                space.setVisibility(View.GONE);
            } else {
                // The spacing depends on the previous row. For text after text, the spacer is
                // hidden and the top margin is 0. For text after image, the spacer is shown and
                // the top margin is space_10. For image after text, the spacer is shown. For image
                // after image, it is hidden.
                TitleNewsBean lastItem = list.get(position - 1);
                if (item.img == null) {
                    LinearLayout temp = holder.getView(R.id.temp);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) temp.getLayoutParams();

                    if (lastItem.img == null) {
                        space.setVisibility(View.GONE);
                        layoutParams.setMargins(space_15, 0, space_15, space_10);
                    } else {
                        space.setVisibility(View.VISIBLE);
                        layoutParams.setMargins(space_15, space_10, space_15, space_10);
                    }
                    // Every branch sets the visibility and margins explicitly, because recycled
                    // holders would otherwise keep the values from the row they showed before.
                    temp.setLayoutParams(layoutParams);
                } else {
                    if (lastItem.img == null) {
                        space.setVisibility(View.VISIBLE);
                    } else {
                        space.setVisibility(View.GONE);
                    }
                }

            }


        }

    }


    private void request() {

        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("cur", "1"))
                .url("https://edu-api.example/?service=Home.GetAllNews")
                .setCallBack(false, new RequestCallBack() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        list.clear();
                        // The "news" field of the response is parsed as an array of TitleNewsBean.
                        list.addAll(JSON.parseArray(result.get("news").toString(), TitleNewsBean.class));

                        // The adapter is only notified when setHaveData returns true for a
                        // non-empty result.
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
}
