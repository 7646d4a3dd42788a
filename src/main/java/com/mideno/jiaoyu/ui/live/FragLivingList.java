/*
 * Fetches a list of videos from the server, keeps the whole response in temp, and copies into list
 * only the entries that match the current type filter, where 3 means all. The adapter is refreshed
 * only when setHaveData accepts the filtered result, and pulling to refresh runs the same request
 * again. Tapping a row fetches a password from the server, logs into the JMessage client with it,
 * and opens ActLiving with the tapped video once login reports back. Each row shows either a price
 * or a purchased label, depending on the item's ptype and payment flags.
 */
package com.mideno.jiaoyu.ui.live;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.common.CustomPopWindow;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class FragLivingList extends BaseFragment {
    private MyAdapter adapter;
    private final String TAG = FragLivingList.class.getSimpleName();
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Same list instance the adapter was built with, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<VideoBean> list = new ArrayList<>();
    /**
     * Last unfiltered server result; setList rebuilds list from it, so changing the filter needs
     * no new request.
     */
    private List<VideoBean> temp = new ArrayList<>();
    /**
     * Current filter: 3 keeps every entry, and any other value keeps only entries whose vtype
     * equals it.
     */
    private int type = 3;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(View view) {
        toolbar.setVisibility(View.GONE);
        setStatue(noData, recyclerView);
        // Only position and item are forwarded; the third lambda argument is ignored.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_living_list, (position, item, kind) -> {
            clickItem(position, (VideoBean) item);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
    }


    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        // The token is read from shared preferences, defaulting to "" when none is stored, and the
        // request asks for listType 2.
        new RequestUtils(getActivity(), refreshLayout).tag(TAG).parms(new ParmsBean("token", token)).parms(new ParmsBean("listType",2)).url("https://api.example/?service=Video.GetList").setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                temp.clear();
                // The response must hold a videos array; parsing replaces temp with a new list
                // rather than filling the cleared one.
                temp = JSON.parseArray(json.get("videos").toString(), VideoBean.class);
                // Passes the stored type, so a filter chosen earlier stays applied after every
                // refresh.
                setList(null, type);
            }
        });
    }

    private void setList(CustomPopWindow window, int type) {
        this.type = type;
        // A popup is passed only when the filter was picked from it; it is closed before the list
        // is rebuilt.
        if (window != null)
            window.dissmiss();
        list.clear();
        // Example: with type 3 all of temp is copied, and with type 1 only entries whose vtype
        // equals 1 are kept.
        if (type == 3) {
            list.addAll(temp);
        } else {
            for (int i = 0; i < temp.size(); i++) {
                if (temp.get(i).vtype.equals(type))
                    list.add(temp.get(i));
            }
        }

        boolean result = list.size() > 0 ? true : false;//判断有无数据
        // setHaveData receives whether any entry survived the filter, and its return value alone
        // decides whether the adapter is notified.
        if (setHaveData(result)) {
            adapter.notifyDataSetChanged();
        }
    }

    private void clickItem(int position, VideoBean video) {
        // The token here comes from MyApplication, not from shared preferences as in request().
        String token = MyApplication.getInstance().getToken();
        new RequestUtils(getActivity(), refreshLayout).tag(TAG)
                .url("https://api.example/?service=User.Jiguang_update")
                .parms(new ParmsBean("token", token))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The IM account name is built from a fixed prefix plus the user id, and
                        // the password comes from the server's response to the previous call.
                        JMessageClient.login("keju" + MyApplication.getInstance().getUserId_2(), json.getString("password"), new BasicCallback() {
                            @Override
                            public void gotResult(int i, String s) {
                                // The live screen is opened from inside the login callback, so it
                                // starts only after the login call has reported back.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("intent_value_a", video);
                                ContextHandler.toActivity(ActLiving.class, bundle);
                            }
                        });

                    }
                });
    }

    static class MyAdapter extends BaseAdapter<VideoBean> {
        private OnItemClickListener listener;
        private Context context;

        public MyAdapter(Context context, List<VideoBean> list, int resId, OnItemClickListener listener) {
            super(context, list, resId);
            this.listener = listener;
            this.context = context;
        }

        @Override
        protected void bindData(BaseViewHolder holder, VideoBean bean, int position) {
            TextView tv_price=holder.getView(R.id.tv_price);
            // Course rows (ptype 0) check payStatus, package rows (ptype 1) check
            // packingPayStatus, and ptype 2 shows purchased only when both are 1. For example,
            // packingPayStatus 1 with payStatus 0 still shows the price.
            if(bean.ptype==0){//课程
                if(bean.payStatus==0)
                    tv_price.setText("￥"+bean.price+"元");
                else
                    tv_price.setText("已购买");
            }else if(bean.ptype==1){//套餐
                if(bean.packingPayStatus==0)
                    tv_price.setText("￥"+bean.price+"元");
                else
                    tv_price.setText("已购买");
            }else if(bean.ptype==2){
                if(bean.packingPayStatus==1&&bean.payStatus==1)
                    tv_price.setText("已购买");
                else
                    tv_price.setText("￥"+bean.price+"元");
            }
           holder.setText(R.id.tv_title, bean.name)
                    .setText(R.id.tv_num, "本套课程共" + bean.num + "堂课")
                    .setText(R.id.tv_type, bean.ptypename)
                    .setImageByUrl(R.id.iv_icon, new BaseViewHolder.HolderImageLoader(bean.cover) {
                        @Override
                        public void displayImage(Context context, ImageView view, String url) {
                            // The cast relies on the fragment passing getActivity() as the adapter
                            // context.
                            GlideUtil.loadSquareNoline((Activity) MyAdapter.this.context, url, view);
                        }
                    })
                    .setOnItemClickListener(view -> listener.OnClock(position, bean, 0));
        }
    }
}
