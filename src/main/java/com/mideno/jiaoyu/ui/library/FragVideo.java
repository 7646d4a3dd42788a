/*
 * Lists video courses and live sessions from the server and opens the matching screen on tap. init
 * makes the toolbar taller by the status-bar height, builds MyAdapter over the shared list, and
 * points both the first load and pull-to-refresh at request. request swaps the list contents for
 * the parsed videos. clickItem opens the detail page for type 1. For any other type it first
 * fetches a password, logs into JMessage, and then opens the live page. MyAdapter sizes each cover
 * to a 16:9 box and, for type-1 videos with no cover URL, builds a thumbnail from the video on a
 * background thread.
 */
package com.mideno.jiaoyu.ui.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 视频专区
 */
public class FragVideo extends BaseFragment {

    private final String TAG = FragVideo.class.getSimpleName();

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    private List<VideoBean> mTemp;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    private MyAdapter adapter;

    @Override
    protected void init(View viewContainer) {
        int statusBarHeight = Utils.getStatusBarHeight(getActivity());
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The toolbar grows by the status-bar height and takes it as top padding, so the title
        // sits below the status bar while the background fills behind it; a 56-pixel toolbar with
        // a 24-pixel bar becomes 80 pixels tall with 24 pixels of top padding.
        layoutParams.height += statusBarHeight;
        setStatue(noData, recyclerView);
        toolbar.setLayoutParams(layoutParams);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title));
        _setHindBack();
        _setTitle("视频专区");
        adapter = new MyAdapter(getActivity(), list, R.layout.row_video_new, new OnItemClickListener() {
            @Override
            public void OnClock(int position, Object data, int type) {
                clickItem((VideoBean) data);
            }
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

    /**
     * The adapter holds this same object, so request clears and refills it instead of replacing
     * it.
     */
    private List<VideoBean> list = new ArrayList<VideoBean>();

    private void request() {
        // The token comes from shared preferences with an empty-string default, and listType 2 is
        // sent with it.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(getActivity(), refreshLayout).tag(TAG).parms(new ParmsBean("token", token))
                .parms(new ParmsBean("listType", 2))
                .url("https://edu.example/?service=Video.GetListNew").setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                mTemp = JSON.parseArray(data.get("videos").toString(), VideoBean.class);
                // When setHaveData returns false the method returns before clearing, so the rows
                // already in list stay as they were.
                if (!setHaveData(mTemp.size() > 0)) return;
                list.clear();
                list.addAll(mTemp);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void clickItem(VideoBean video) {
        // Type 1 opens the detail page directly, and every other type takes the live path below.
        if (video.type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_value_a", video);
            ContextHandler.toActivity(ActVideoDetail.class, bundle);
        } else {
            //登录聊天后进入直播页面
            final String token = MyApplication.getInstance().getToken();
            new RequestUtils(getActivity(), refreshLayout).tag(TAG)
                    .url("https://edu.example/?service=User.Jiguang_update")
                    .parms(new ParmsBean("token", token))
                    .setCallBack(false, new RequestCallBack() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // The chat login id is "keju" followed by the app's second user id,
                            // and the password comes from the reply.
                            JMessageClient.login("keju" + MyApplication.getInstance().getUserId_2(), object.getString("password"), new BasicCallback() {
                                @Override
                                public void gotResult(final int responseCode, final String responseMessage) {
                                    // ActLiving is opened for every responseCode, whether the chat
                                    // login succeeded or not.
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("intent_value_a", video);
                                    ContextHandler.toActivity(ActLiving.class, bundle);
                                }
                            });
                        }
                    });
        }
    }

    static class MyAdapter extends BaseAdapter<VideoBean> {
        private OnItemClickListener listener;
        /**
         * The Activity is kept so loadCover can post results back with runOnUiThread.
         */
        private Activity context;
        private int width = 0;
        private int height = 0;

        public MyAdapter(Activity _context, List<VideoBean> list, int layoutId, OnItemClickListener listener) {
            super(_context, list, layoutId);
            this.listener = listener;
            this.context = _context;
            //计算封面宽高
            int dp15 = _context.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            // Cover width is the screen width less 15dp on each side, and height keeps 16:9; with
            // a 1080-pixel screen and dp15 of 45 pixels, width is 990 and height is 990 / 16 * 9 =
            // 61 * 9 = 549, because the division truncates first.
            width = ScreenUtil.getScreenWidth(context) - dp15 * 2;
            height = (width) / 16 * 9;
        }

        @Override
        protected void bindData(BaseViewHolder holder, VideoBean video, int position) {

            final ImageView ivCover = holder.getView(R.id.iv_icon);
            ivCover.setTag(R.id.iv_icon, video.vaddr);//此行现在显示的视频，迟到的封面只设给它

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivCover.getLayoutParams();
            //设置宽高
            layoutParams.width = width;
            layoutParams.height = height;
            ivCover.setLayoutParams(layoutParams);

            holder.setText(R.id.tv_title, video.name)
                    .setText(R.id.tv_num, "本套课程共" + video.num + "堂课")
                    .setText(R.id.tv_type, video.ptypename)
                    .setText(R.id.tv_price, "￥" + video.price + "元")
                    .setOnItemClickListener(v -> listener.OnClock(position, video, 0));
            // Type 1 shows the video badge and uses the cover URL, or a frame from the video when
            // the cover is empty. Type 2 shows the live badge and always loads the cover. Other
            // types leave the badges and image as the recycled view last had them.
            if (video.type == 1) {
                holder.getView(R.id.tv_video).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_living).setVisibility(View.GONE);
                final String cover = video.cover;
                if (StringUtil.isEmpty(cover)) {
                    loadCover(ivCover, video.vaddr);
                } else
                    GlideUtil.loadSquareNoline(context, cover, ivCover);
            } else if (video.type == 2) {
                holder.getView(R.id.tv_video).setVisibility(View.GONE);
                holder.getView(R.id.tv_living).setVisibility(View.VISIBLE);
                GlideUtil.loadSquareNoline(context, video.cover, ivCover);
            }
        }

        /**
         * A placeholder is set at once and the thumbnail is pulled from url on a new thread, then
         * posted back to the UI thread because views may only be changed there.
         */
        private void loadCover(final ImageView ivCover, final String url) {
            ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivCover.setImageResource(R.mipmap.bg_f2f2f2);
            new Thread(() -> {
                Bitmap b = Utils.getVideoThumbnail(url);
                if (context != null)
                    context.runOnUiThread(() -> {
                        // Views are recycled, so if this one has since been bound to another video
                        // its tag no longer equals url and the stale thumbnail is dropped.
                        if (TextUtils.equals(url, (String) ivCover.getTag(R.id.iv_icon)))
                            GlideUtil.loadBitmap(context, b, ivCover);
                    });
            }).start();
        }
    }
}
