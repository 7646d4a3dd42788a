/*
 * Shows a full-width vertical list of videos from the same GetListNew request the home strip uses.
 * request parses the response into a local list and copies it into the field list only when
 * setHaveData returns true. A tapped video goes through clickItem: type 1 opens the detail screen,
 * other types fetch a password, log in to JMessageClient and open the live screen. MyAdapter sizes
 * each image to a 16:9 box across the screen width and, for type 1 videos without a cover URL,
 * grabs a frame on a background thread, keeping it only if the row still shows that video.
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
import com.mideno.jiaoyu.base.BaseFragment;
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

public class FragVideoListNew extends BaseFragment {

    private final String TAG = FragVideoListNew.class.getSimpleName();

    private MyAdapter adapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @BindView(R.id.no_data)
    LinearLayout noData;


    private List<VideoBean> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }


    @Override
    protected void init(View view) {
        // The toolbar from base_layout is hidden for this list.
        toolbar.setVisibility(View.GONE);
        setStatue(noData, recyclerView);
        // Click callback receives the bound VideoBean as p.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_video, (position, p, which) -> clickItem((VideoBean) p));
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
     * Same request as the home strip: saved token, listType 2, GetListNew service.
     */
    private void request() {
        final String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(getActivity(), refreshLayout).
                tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("listType", 2))
                .url("https://edu-api.example/?service=Video.GetListNew")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        // This local list shadows the field, hence the qualified
                        // FragVideoListNew.this.list below.
                        final List<VideoBean> list = JSON.parseArray(j.get("videos").toString(), VideoBean.class);
                        // On an empty result the field list is left untouched and the adapter is
                        // not notified.
                        if (setHaveData(list.size() > 0)) {
                            FragVideoListNew.this.list.clear();
                            FragVideoListNew.this.list.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Type 1 opens ActVideoDetail directly; other types fetch a password from User.Jiguang_update
     * with the application's token, log in to JMessageClient as "keju" plus the user id, and open
     * ActLiving from the login callback.
     */
    private void clickItem(final VideoBean video) {
        if (video.type == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("intent_value_a", video);
            ContextHandler.toActivity(ActVideoDetail.class, bundle);
        } else {
            String token = MyApplication.getInstance().getToken();
            new RequestUtils(getActivity(), refreshLayout)
                    .tag(TAG)
                    .url("https://edu-api.example/?service=User.Jiguang_update")
                    .parms(new ParmsBean("token", token))
                    .setCallBack(false, new RequestCallBack() {
                        @Override
                        public void onSuccess(JSONObject j) {
                            JMessageClient.login("keju" + MyApplication.getInstance().getUserId_2(), j.getString("password"), new BasicCallback() {
                                @Override
                                public void gotResult(int i, String s) {
                                    // Runs whatever result code the login reports.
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
     * Vertical list adapter; it tags each image with its bound video so loadCover can tell whether
     * the row was reused.
     */
    static class MyAdapter extends BaseAdapter<VideoBean> {

        private int width = 0;
        private int height = 0;
        private OnItemClickListener listener;
        private Activity context;

        public MyAdapter(Activity context, List<VideoBean> data, int layoutId, OnItemClickListener listener) {
            super(context, data, layoutId);
            this.listener = listener;
            this.context = context;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            width = ScreenUtil.getScreenWidth(context) - padding * 2;
            // Integer division first: a 1080 px screen with 45 px padding gives width 990 and
            // height 61 * 9 = 549.
            height = width / 16 * 9;
        }

        @Override
        protected void bindData(final BaseViewHolder helper, final VideoBean video, final int position) {
            final ImageView imageView = helper.getView(R.id.iv_icon);
            // Set before loadCover runs, which captures this tag as the row's identity.
            imageView.setTag(R.id.iv_icon, video);

            // Expects the image's parent to be a ConstraintLayout; every row gets the same width
            // by height box.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);

            helper.setText(R.id.tv_title, video.name)
                    .setText(R.id.tv_num, "本套课程共" + video.num + "堂课")
                    .setText(R.id.tv_type, video.ptypename)
                    .setText(R.id.tv_price, "￥" + video.price + "元")
                    .setOnItemClickListener(v -> listener.OnClock(position, video, 0));

            //普通视频
            if (video.type == 1) {
                helper.getView(R.id.tv_video).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_living).setVisibility(View.GONE);
                final String cover = video.cover;
                // No cover URL, so a frame of the video at vaddr is grabbed instead.
                if (StringUtil.isEmpty(cover)) {
                    loadCover(imageView, video.vaddr);
                } else {
                    GlideUtil.loadSquareNoline(context, cover, imageView);
                }

            }
            //直播
            else if (video.type == 2) {
                helper.getView(R.id.tv_video).setVisibility(View.GONE);
                helper.getView(R.id.tv_living).setVisibility(View.VISIBLE);
                // Live items load their cover URL directly, with no frame fallback.
                GlideUtil.loadSquareNoline(context, video.cover, imageView);
            }
        }

        private void loadCover(final ImageView imageView, final String url) {
            // Captured before the thread starts, to compare against the tag once the bitmap is
            // ready.
            final Object item = imageView.getTag(R.id.iv_icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder shown while the frame is extracted.
            imageView.setImageResource(R.mipmap.bg_f2f2f2);
            new Thread(() -> {
                final Bitmap bitmap = Utils.getVideoThumbnail(url);
                if (context != null) {
                    context.runOnUiThread(() -> {
                        // If the row was rebound to another video while the thread ran, the tag no
                        // longer matches and the bitmap is dropped.
                        if (imageView.getTag(R.id.iv_icon) == item) {
                            GlideUtil.loadBitmap(context, bitmap, imageView);
                        }
                    });
                }
            }).start();
        }


    }


}
