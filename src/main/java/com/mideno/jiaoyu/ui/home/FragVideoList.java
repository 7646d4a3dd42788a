/*
 * Lists videos in a two-column grid with a type filter in the header. request fetches the full
 * list into allVideos, and setList copies into list either every video (type 3) or those whose
 * vtype matches the chosen type, then refreshes the adapter and header title. Tapping the header
 * opens a pop-up from showTypes with four entries; picking one calls setList with that index and
 * closes the pop-up. The type field remembers the choice, so a pull-to-refresh reapplies it. Each
 * tapped video opens the detail screen, and every cover is a frame grabbed from the video on a
 * background thread.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.common.CustomPopWindow;
import com.mideno.jiaoyu.listener.OnItemClickListener;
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

public class FragVideoList extends BaseFragment {

    /**
     * Tag attached to the list request.
     */
    private final String TAG = FragVideoList.class.getSimpleName();

    private MyAdapter adapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @BindView(R.id.no_data)
    LinearLayout noData;

    @BindView(R.id.top)
    LinearLayout top;

    @BindView(R.id.iv_title)
    ImageView ivTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Selected filter; 3 means show all. Kept across refreshes so request reapplies it through
     * setList.
     */
    private int type = 3;
    private List<VideoBean> list = new ArrayList<>();
    /**
     * Unfiltered server result; list holds only the subset matching type and is what the adapter
     * draws.
     */
    private List<VideoBean> allVideos = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.act_video_list;
    }


    @Override
    protected void init(View view) {
        setStatue(noData, recyclerView);
        adapter = new MyAdapter(getActivity(), list, R.layout.row_video_list1, (position, p, which) ->
                onItemClick(position, (VideoBean) p)
        );
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must be set before rows bind: it makes getLayoutId choose row_video_list2 and makes
        // bindData size images as squares.
        adapter.setShow(true);
        // This two-column grid replaces the linear manager set just above.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        top.setOnClickListener(v -> showTypes());
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        request();
    }

    /**
     * Rebuilds the shown list from allVideos for the given type. window is null when called from
     * request, and is the open pop-up when a filter entry is picked.
     */
    private void setList(CustomPopWindow window, int type) {
        this.type = type;
        if (window != null)
            window.dissmiss();
        list.clear();
        if (type == 3) {
            list.addAll(allVideos);
        } else {
            for (int i = 0; i < allVideos.size(); i++) {
                // vtype is a string, so the type is compared as text: type 1 keeps items whose
                // vtype is "1".
                if (allVideos.get(i).vtype.equals(String.valueOf(type))) {
                    list.add(allVideos.get(i));
                }
            }
        }
        boolean hasData = list.size() > 0;
        // The adapter is notified only when setHaveData returns true.
        if (setHaveData(hasData)) {
            adapter.notifyDataSetChanged();
        }
        // Header shows the chosen type's name; rotation 90 resets the arrow that showTypes turned
        // to -90.
        tvTitle.setText(Utils.getVideoType(type));
        ivTitle.setRotation(90);
    }

    // 类型筛选: the pop-up under the header lists the video types
    private void showTypes() {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        CustomPopWindow window = new CustomPopWindow.PopupWindowBuilder(getActivity()).setView(content)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true).setOutsideTouchable(true).create();
        // Four entries, indices 0 to 3, each labelled by Utils.getVideoType; index 3 is the value
        // setList treats as all videos.
        for (int i = 0; i < 4; i++) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.flow_layout, content, false);
            textView.setText(Utils.getVideoType(i));
            // Copy of the loop index, since the lambda can only capture an effectively final
            // variable.
            final int type = i;
            textView.setOnClickListener(v -> setList(window, type));
            content.addView(textView);
        }
        ivTitle.setRotation(-90);
        // Drops the pop-up directly under the header it was opened from.
        window.showAsDropDown(top);
    }

    /**
     * Every tapped item opens ActVideoDetail, whatever its type.
     */
    private void onItemClick(int position, VideoBean video) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", video);
        ContextHandler.toActivity(ActVideoDetail.class, bundle);
    }

    /**
     * Fetches the full list, posting the saved token and listType 1 to the GetList service.
     */
    private void request() {
        final String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(getActivity(), refreshLayout).
                tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("listType", 1))
                .url("https://edu-api.example/?service=Video.GetList")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject j) {
                        allVideos.clear();
                        // Replaces allVideos with the parsed "videos" array; setList then
                        // reapplies the current filter, so a refresh keeps the chosen type.
                        allVideos = JSON.parseArray(j.get("videos").toString(), VideoBean.class);
                        setList(null, type);
                    }
                });
    }


    /**
     * Inner class, so it reaches resources and the activity through the fragment; it registers
     * itself as multiTypeSupport to pick the row layout.
     */
    class MyAdapter extends BaseAdapter<VideoBean> implements BaseAdapter.MultiTypeSupport<VideoBean> {

        private boolean isShow = false;
        private int width = 0;
        private FrameLayout.LayoutParams params;
        private OnItemClickListener listener;
        /**
         * Same list object as the adapter data, used to find the last row.
         */
        private List<VideoBean> list;

        private int spacing;

        public MyAdapter(Context context, List<VideoBean> data, int layoutId, OnItemClickListener listener) {
            super(context, data, layoutId);
            multiTypeSupport = this;
            list = data;
            this.listener = listener;
            spacing=getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            // Two columns with three gaps: on a 1080 px screen with 45 px spacing, (1080 - 135) /
            // 2 = 472 px per cell.
            width = (ScreenUtil.getScreenWidth(context) - spacing*3) / 2;
        }

        public void setShow(boolean show) {
            isShow = show;
        }

        @Override
        protected void bindData(BaseViewHolder helper, final VideoBean video, final int position) {
            final ImageView imageView = helper.getView(R.id.iv_icon);


            if (isShow) {
                // Layout params are taken from the first bound image and that one object is reused
                // for every row, setting each image to width by width.
                if (params == null) {
                    params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = width;
                    params.height = width;
                }
                imageView.setLayoutParams(params);

                // Only the final item gets bottom padding; other rows reset it because a recycled
                // view may carry padding from an earlier bind.
                if (position==list.size()-1){
                    helper.getView(R.id.tv_price).setPadding(0,0,0,spacing);
                }else {
                    helper.getView(R.id.tv_price).setPadding(0,0,0,0);
                }
            }


            helper.setText(R.id.tv_title, video.name)
                    .setText(R.id.tv_num, "本套课程共" + video.num + "堂课")
                    .setText(R.id.tv_type, video.ptypename)
                    .setText(R.id.tv_price, "￥" + video.price + "元")
                    .setOnChildClickListener(R.id.parent, v ->
                            listener.OnClock(position, video, 0));

            // Every row grabs a frame from vaddr; this adapter does not use cover URLs.
            loadCover(imageView, video.vaddr);
        }

        /**
         * Shows a placeholder, extracts the frame on a new thread and posts it back through the
         * fragment's activity, skipping the post when getActivity returns null.
         */
        private void loadCover(final ImageView imageView, final String url) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.bg_f2f2f2);
            new Thread(() -> {
                final Bitmap bitmap = Utils.getVideoThumbnail(url);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> GlideUtil.loadBitmap(getActivity(), bitmap, imageView));
                }
            }).start();
        }

        @Override
        public int getLayoutId(VideoBean item, int position) {
            // The layout depends only on isShow, not on the item or position.
            if (isShow) {
                return R.layout.row_video_list2;
            } else {
                return R.layout.row_video_list1;
            }
        }
    }
}
