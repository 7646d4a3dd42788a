/*
 * Shows a pull-to-refresh list of video courses and live sessions fetched from the server, and
 * sends a tap either to the recorded-video detail screen or, after a chat-service login, to the
 * live screen. init builds the adapter over the shared list field and calls request, which the
 * refresh listener also calls. Each successful response replaces the list contents in place, and
 * notifyDataSetChanged makes the adapter, holding that same list, redraw. The nested adapter sizes
 * every cover to a 16:9 box and, for a recorded video without a cover URL, pulls a frame from the
 * video on a background thread.
 */
package com.mideno.jiaoyu.ui.home;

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
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.live.ActLiving;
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
import sing.util.StringUtil;

public class ActVideo extends BaseActivity {

    /**
     * The adapter is built over this exact list instance, so it must be changed in place with
     * clear and addAll, never reassigned, or the adapter keeps showing the old rows.
     */
    private List<VideoBean> list = new ArrayList<>();
    private MyAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("视频直播");
        setStatue(noData, recyclerView);
        // The row's VideoBean arrives as obj; the position and t arguments are not used here.
        adapter = new MyAdapter(this, list, R.layout.row_video_new, new OnItemClickListener() {
            @Override
            public void OnClock(int position, Object obj, int t) {
                clickItem((VideoBean) obj);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Pull-to-refresh simply reissues the same request, so a refresh and the first load take
        // the same path.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });

        request();
    }

    private void request() {
        // The token comes from SharedPreferences with a blank default, so the request is still
        // sent when no token has been stored.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("listType", 2))
                .url("https://api.example/?service=Video.GetListNew")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The "videos" field is turned back into text and parsed as a VideoBean
                        // array. setHaveData is passed whether at least one video arrived, and the
                        // rows are replaced only when it returns true.
                        List<VideoBean> videos = JSON.parseArray(data.get("videos").toString(), VideoBean.class);
                        if (setHaveData(videos.size() > 0)) {
                            list.clear();
                            list.addAll(videos);
                            adapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    /**
     * Type 1 counts as a recorded video and opens ActVideoDetail directly. Every other type first
     * asks the server for a password, logs into JMessageClient as "keju" followed by the user id,
     * and opens ActLiving from the login callback for every result code.
     */
    private void clickItem(VideoBean video) {
        if (video.type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_value_a", video);
            ContextHandler.toActivity(ActVideoDetail.class, bundle);
        } else {
            String token = MyApplication.getInstance().getToken();
            new RequestUtils(this, refreshLayout)
                    .tag(TAG)
                    .url("https://api.example/?service=User.Jiguang_update")
                    .parms(new ParmsBean("token", token))
                    .setCallBack(false, new RequestCallBack() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            JMessageClient.login("keju" + MyApplication.getInstance().getUserId_2(), data.getString("password"), new BasicCallback() {
                                @Override
                                public void gotResult(int i, String errorMsg) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a", video);
                                    ContextHandler.toActivity(ActLiving.class, bundle);
                                }
                            });


                        }
                    });
        }
    }


    /**
     * Binds VideoBean rows, sizing each cover image to the computed box and picking the badge and
     * image source from the bean's type.
     */
    static class MyAdapter extends BaseAdapter<VideoBean> {

        private OnItemClickListener listener;
        private Activity context;
        /**
         * Computed once in the constructor and reused for every row, so a rotation or size change
         * is not reflected until a new adapter is built.
         */
        private int width = 0;
        private int height = 0;

        public MyAdapter(Activity context, List<VideoBean> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
            this.context = context;
            // Worked example: on a 1080 px wide screen with a 45 px margin, width is 1080 - 90 =
            // 990, and height is 990 / 16 * 9 = 61 * 9 = 549. The integer division truncates
            // before the multiply.
            int margin = context.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            width = ScreenUtil.getScreenWidth(context) - margin * 2;
            height = width / 16 * 9;
        }

        @Override
        protected void bindData(BaseViewHolder holder, VideoBean video, int position) {
            ImageView iv = holder.getView(R.id.iv_icon);
            // The bound bean is stored as a tag on the view so that loadCover can tell whether
            // this recycled view was bound to another row before its thumbnail finished.
            iv.setTag(R.id.iv_icon, video);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iv.getLayoutParams();
            params.width = width;
            params.height = height;
            iv.setLayoutParams(params);
            holder
                    .setText(R.id.tv_title, video.name)
                    .setText(R.id.tv_num, "本套课程共" + video.num + "堂课")

                    .setText(R.id.tv_type, video.ptypename)
                    .setText(R.id.tv_price, "￥"+video.price+"元")
                    .setOnItemClickListener(v -> listener.OnClock(position, video, 0));


            // Type 1 shows the video badge and loads the cover, or extracts a frame when the cover
            // is empty. Type 2 shows the live badge and always loads the cover. Any other type
            // leaves the badges and image as the recycled view last had them.
            if (video.type == 1) {
                holder.getView(R.id.tv_video).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_living).setVisibility(View.GONE);
                String cover = video.cover;
                if (StringUtil.isEmpty(cover)) {
                    loadCover(iv, video.vaddr);
                } else {
                    GlideUtil.loadSquareNoline(context, cover, iv);
                }
            } else if (video.type == 2) {
                holder.getView(R.id.tv_video).setVisibility(View.GONE);
                holder.getView(R.id.tv_living).setVisibility(View.VISIBLE);
                GlideUtil.loadSquareNoline(context, video.cover, iv);
            }

        }


        /**
         * Reads the tag at the start and shows a placeholder, then extracts the thumbnail on a new
         * thread and posts back to the UI thread. The bitmap is applied only if the tag is still
         * the same object, compared by identity, so a frame for a row that was rebound in the
         * meantime is dropped.
         */
        private void loadCover(ImageView iv, String url) {
            Object item = iv.getTag(R.id.iv_icon);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageResource(R.mipmap.bg_f2f2f2);
            new Thread(() -> {
                Bitmap videoThumbnail = Utils.getVideoThumbnail(url);
                if (context != null) {
                    context.runOnUiThread(() -> {
                        if (iv.getTag(R.id.iv_icon) == item) {
                            GlideUtil.loadBitmap(context, videoThumbnail, iv);
                        }
                    });
                }
            }).start();

        }


    }


}
