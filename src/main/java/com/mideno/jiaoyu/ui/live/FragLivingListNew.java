/*
 * Fetches a list of videos and lists them, replacing the shown list only when setHaveData accepts
 * a non-empty result; pulling to refresh repeats the request. Tapping a replay item (type 1) opens
 * ActVideoDetail directly. Any other item first fetches a password, logs into the JMessage client
 * with it, and then opens ActLiving. The adapter sizes every cover to the screen width minus
 * padding at a 16:9 ratio and shows a replay or live badge. For replays it extracts a thumbnail
 * from the video address on a background thread and uses the view tag to drop results meant for a
 * row that has since been reused.
 */
package com.mideno.jiaoyu.ui.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.home.ActVideoDetail;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;

public class FragLivingListNew extends BaseFragment {
    private MyAdapter adapter;
    private final String TAG = FragLivingListNew.class.getSimpleName();
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Same instance handed to the adapter, so it is changed in place and never reassigned.
     */
    private List<VideoBean> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(View view) {
        toolbar.setVisibility(View.GONE);
        setStatue(noData, recyclerView);
        // Only the clicked item is used; position and the type argument are ignored.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_video_new, (position, item, type) -> {
            clickItem((VideoBean) item);
        });
        recyclerView.setAdapter(adapter);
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
        new RequestUtils(getActivity(), refreshLayout).tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("listType", 0))
                .url("https://api.example/?service=Video.GetListNew")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        List<VideoBean> temp = JSON.parseArray(json.get("videos").toString(), VideoBean.class);
                        // The list is cleared and refilled only when setHaveData returns true for
                        // a non-empty result; otherwise it keeps its previous entries.
                        if (setHaveData(temp.size() > 0)) {
                            list.clear();
                            list.addAll(temp);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    private void clickItem(VideoBean video) {
        // Only type 1 skips the login step; every other type, including live items of type 2, goes
        // through the password request and IM login first.
        if (video.type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_value_a", video);
            ContextHandler.toActivity(ActVideoDetail.class, bundle);
        } else {
           // The token comes from MyApplication here, while request() reads it from shared
           // preferences.
           String token = MyApplication.getInstance().getToken();
            new RequestUtils(getActivity(), refreshLayout).tag(TAG)
                    .url("https://api.example/?service=User.Jiguang_update")
                    .parms(new ParmsBean("token", token))
                    .setCallBack(false, new RequestCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            JMessageClient.login("keju" + MyApplication.getInstance().getUserId_2(), json.getString("password"), new BasicCallback() {
                                @Override
                                public void gotResult(int i, String s) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a", video);
                                    // Started from the login callback, so ActLiving opens only
                                    // after the login attempt reports back.
                                    ContextHandler.toActivity(ActLiving.class, bundle);
                                }
                            });

                        }
                    });
        }
    }

    static class MyAdapter extends BaseAdapter<VideoBean> {
        private OnItemClickListener listener;
        private Activity context;
        /**
         * Width and height are computed once in the constructor and applied to every row.
         */
        private int width = 0;
        private int height = 0;

        public MyAdapter(Activity context, List<VideoBean> list, int resId, OnItemClickListener listener) {
            super(context, list, resId);
            this.listener = listener;
            this.context = context;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            // Example: on a 1080 px screen with 45 px padding, width is 1080 − 90 = 990.
            this.width =  ScreenUtil.getScreenWidth(context)- (padding * 2);
            // Dividing before multiplying truncates: 990 / 16 = 61, then 61 × 9 = 549 px, slightly
            // under an exact 16:9 height.
            this.height = (width / 16) * 9;
        }

        @Override
        protected void bindData(BaseViewHolder holder, VideoBean bean, int position) {
            ImageView iv_icon = holder.getView(R.id.iv_icon);
            // Tags the view with the bean now being bound, so a thumbnail that finishes later can
            // tell whether the row still shows the same item.
            iv_icon.setTag(R.id.iv_icon, bean);
            // The cast requires iv_icon's parent in row_video_new to be a ConstraintLayout.
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) iv_icon.getLayoutParams();
            param.width=width;
            param.height=height;
            iv_icon.setLayoutParams(param);
            holder.setText(R.id.tv_title, bean.name)
                    .setText(R.id.tv_num, "本套课程共" + bean.num + "堂课")
                    .setText(R.id.tv_type, bean.ptypename)
                    .setText(R.id.tv_price, "￥" + bean.price + "元")
                    .setOnItemClickListener(view -> listener.OnClock(position, bean, 0));
            // Items whose type is neither 1 nor 2 leave the badges and the image as they were.
            if (bean.type == 1) {//回放
                holder.getView(R.id.tv_video).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_living).setVisibility(View.GONE);
                loadCover(iv_icon, bean.vaddr);
            } else if (bean.type == 2) {//直播
                holder.getView(R.id.tv_video).setVisibility(View.GONE);
                holder.getView(R.id.tv_living).setVisibility(View.VISIBLE);
                GlideUtil.loadSquareNoline(context,bean.cover,iv_icon);
            }
        }

        // Extracts the video thumbnail off the UI thread, then shows it if the row still shows the same item
        private void loadCover(ImageView iv_icon, String vaddr) {
            // Reads the bean that bindData just stored, so the later check compares against the
            // item this load was started for.
            Object item = iv_icon.getTag(R.id.iv_icon);
            iv_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Shows a placeholder right away, so a reused row does not keep the previous item's
            // cover while extraction runs.
            iv_icon.setImageResource(R.mipmap.bg_f2f2f2);
            // Each bind of a replay row starts a new thread.
            new Thread(() -> {
                Bitmap bitmap = Utils.getVideoThumbnail(vaddr);
                if (context != null)
                    context.runOnUiThread(() -> {
                        // The check compares references, so if the row has been rebound to another
                        // bean in the meantime, this bitmap is dropped.
                        if (iv_icon.getTag(R.id.iv_icon) == item)
                            GlideUtil.loadBitmap(MyAdapter.this.context, bitmap, iv_icon);
                    });
            }).start();
        }
    }
}
