/*
 * Shows the home screen: a horizontal strip of videos fetched from the server and a three-column
 * grid of category shortcuts. init wires both adapters and the pull-to-refresh listener, then
 * calls request, whose success callback refills the list that MyAdapter draws. A tapped video goes
 * through clickItem: type 1 opens the detail screen at once; any other type first fetches a
 * password, logs in to JMessageClient with it, and only then opens the live screen. Videos without
 * a cover URL get a frame grabbed on a background thread, which is shown only if the row still
 * holds the same video.
 */
package com.mideno.jiaoyu.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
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
import com.mideno.jiaoyu.bean.CategoryBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.common.StatusBarUtils;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.live.ActLiving;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;
import com.youth.banner.Banner;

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

public class FragHome extends BaseFragment {


    /**
     * Tag attached to both requests this fragment sends.
     */
    private final static String TAG = FragHome.class.getSimpleName();


    private MyAdapter adapter;
    private List<Integer> images=new ArrayList<>();

    @BindView(R.id.banner)
    Banner banner;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @BindView(R.id.no_data)
    LinearLayout noData;

    /**
     * Backing list of the video strip; request refills this same instance in place rather than
     * assigning a new list, since this is the object handed to MyAdapter.
     */
    private List<VideoBean> list = new ArrayList<>();

    /**
     * Most recent parsed "videos" array; only read inside the success callback that assigns it.
     */
    private List<VideoBean> mTemp;
    private int mStatusBarHeight;
    /**
     * Category grid, looked up with findViewById instead of a bound field.
     */
    private RecyclerView mRecyclerViewHome;
    // 首页网格: the screen of each entry of Utils.getCategoryList(), in its order
    private static final Class<?>[] CATEGORY_SCREENS = {ActAiTitle.class, ActVideo.class, ActVideoLivingList.class,
            ActSearchEdu.class, ActExercisesList.class, ActTitleNews.class};

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout_home;
    }


    @Override
    protected void init(View view) {
        Utils.getStatusBarHeight(getActivity());
        setStatue(noData, recyclerView);
        toolbar.setPadding(0,0,0,0);
        toolbar.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.login_color));
        StatusBarUtils.setStatusBarMode(getActivity(), true, R.color.main_color_red);
        _setHindBack();
        _setTitle("星河学堂");
        // MyAdapter passes the bound VideoBean as p, which is why the cast holds.
        adapter = new MyAdapter(getActivity(), list, R.layout.row_video_new, new OnItemClickListener() {
            @Override
            public void OnClock(int position, Object p, int which) {
                clickItem((VideoBean) p);
            }
        });
        recyclerView.setAdapter(adapter);
        // Horizontal orientation turns the video list into a sideways-scrolling strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewHome = view.findViewById(R.id.recycler_view_home);
        // The tile position indexes CATEGORY_SCREENS directly, so the array needs at least as many
        // entries as Utils.getCategoryList returns; tapping position 3, for example, opens
        // ActSearchEdu.
        mRecyclerViewHome.setAdapter(new CategoryAdapter(getActivity(), Utils.getCategoryList(), R.layout.row_home_category,
                (position, p, which) -> ContextHandler.toActivity(CATEGORY_SCREENS[position])));
        // Three columns, so the six screens in CATEGORY_SCREENS fill two rows.
        mRecyclerViewHome.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Pull-to-refresh reruns the same request as the first load below.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // Initial load, once views and adapters are wired.
        request();
    }


    /**
     * Fetches the home videos: reads the saved token, falling back to an empty string when none is
     * stored, and posts it with listType 2 to the GetListNew service.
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
                        // Expects the response to carry a "videos" array; each element becomes a
                        // VideoBean.
                        mTemp = JSON.parseArray(j.get("videos").toString(), VideoBean.class);
                        // An empty result only goes to setHaveData; the block is skipped and list
                        // keeps its previous items.
                        if (setHaveData(mTemp.size() > 0)) {
                            // Clear then addAll keeps the list object MyAdapter holds, and
                            // notifyDataSetChanged redraws every row.
                            list.clear();
                            list.addAll(mTemp);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Type 1 goes straight to ActVideoDetail with the video under "intent_value_a". Every other
     * type first asks User.Jiguang_update, using the application's token rather than the saved one
     * read in request, for a password, then logs in to JMessageClient as "keju" plus the user id,
     * and opens ActLiving from the login callback.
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
                                    // The live screen opens whatever result code i the login
                                    // reports.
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
     * Binds category tiles: background from bgId, icon from resId, label from name, and forwards a
     * tap as the tile's position and bean with which set to 0.
     */
    static class CategoryAdapter extends BaseAdapter<CategoryBean> {
        private OnItemClickListener listener;

        public CategoryAdapter(Activity context, List<CategoryBean> data, int layoutId, OnItemClickListener listener) {
            super(context, data, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder helper, CategoryBean bean, int position) {
            helper.getView(R.id.iv).setBackgroundResource(bean.bgId);
            helper.setImageResource(R.id.iv, bean.resId)
                    .setText(R.id.tv, bean.name)
                    .setOnItemClickListener(v -> listener.OnClock(position, bean, 0));
        }
    }

    /**
     * Adapter for the horizontal strip; it tags each cover image with its bound video so the
     * asynchronous frame grab in loadCover can tell whether the row was reused.
     */
    static class MyAdapter extends BaseAdapter<VideoBean> {

        private int width = 0;
        private int height = 0;
        private OnItemClickListener listener;
        /**
         * Activity kept for Glide loads and for posting loadCover's result back with
         * runOnUiThread.
         */
        private Activity context;

        public MyAdapter(Activity context, List<VideoBean> data, int layoutId, OnItemClickListener listener) {
            super(context, data, layoutId);
            this.listener = listener;
            this.context = context;
            int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            width = ScreenUtil.getScreenWidth(context) - padding * 2;
            // Integer division runs before the multiply: a 1080 px screen with 45 px padding gives
            // width 990 and height 990 / 16 * 9 = 61 * 9 = 549.
            height = width / 16 * 9;
        }

        @Override
        protected void bindData(final BaseViewHolder helper, final VideoBean video, final int position) {
            helper.setText(R.id.tv_title, video.name)
                    .setText(R.id.tv_num, "共" + video.num + "节课")
                    .setText(R.id.tv_price, "￥" + video.price + "元")
                    .setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.OnClock(position, video, 0);
                        }
                    });

            final ImageView imageView = helper.getView(R.id.iv_icon);
            // Must be set before loadCover runs, because loadCover captures this tag as the row's
            // identity.
            imageView.setTag(R.id.iv_icon, video);
            //普通视频
            if (video.type == 1) {
                helper.getView(R.id.tv_video).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_living).setVisibility(View.GONE);
                // No cover URL, so a frame of the video at vaddr is used instead.
                if (StringUtil.isEmpty(video.cover)) {
                    loadCover(imageView, video.vaddr);
                } else {
                    GlideUtil.loadSquareNoline(context, video.cover, imageView);
                }
            }
            //直播
            else if (video.type == 2) {
                helper.getView(R.id.tv_video).setVisibility(View.GONE);
                helper.getView(R.id.tv_living).setVisibility(View.VISIBLE);
            }
        }

        // Extracts a video frame off the UI thread and shows it as the cover if the row still shows the item.
        private void loadCover(final ImageView imageView, final String url) {
            final Object item = imageView.getTag(R.id.iv_icon);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Placeholder shown while the thread works, so the row does not keep an earlier
            // picture meanwhile.
            imageView.setImageResource(R.mipmap.bg_f2f2f2);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Frame extraction runs on the new thread, off the UI thread.
                    final Bitmap bitmap = Utils.getVideoThumbnail(url);
                    if (context != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference comparison: if the row was rebound to another video
                                // while the thread ran, the tag differs and this bitmap is
                                // dropped.
                                if (imageView.getTag(R.id.iv_icon) == item) {
                                    GlideUtil.loadBitmap(context, bitmap, imageView);
                                }
                            }
                        });
                    }
                }
            }).start();
        }


    }


}
