/*
 * Plays the episodes of one course, remembers where the viewer stopped, and offers a purchase path
 * while the course is unpaid. onCreate reads the VideoBean passed under "intent_value_a". request
 * then fetches full details by its id, and doResult picks the saved episode, fills the header and
 * purchase bar, builds the episode grid, and sets up the player from the url and name fields.
 * Episode changes all go through toPos. Playback offsets are saved in SharedPreferences under the
 * episode URL plus its index, both on an episode switch and in onPause. A successful return from
 * the order screen (request code 1000) refetches, so the paid state updates.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.VideoAdapter;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.common.VideoBottomDialog;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import sing.ButterKnife;
import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActVideoDetail extends GSYBaseActivityDetail<StandardGSYVideoPlayer> {
    @BindView(R.id.detail_player)
    StandardGSYVideoPlayer detailPlayer;
    /**
     * Full course details from the server, including the episode list; it stays null until the
     * first response and is replaced on every refetch.
     */
    private VideoBean bean;

    /**
     * Index into bean.list of the episode that is currently selected.
     */
    private int position = 0;
    private String url = "";
    private String name = "";
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.total)
    TextView total;
    @BindView(R.id.current)
    TextView current;
    @BindView(R.id.recycler_view1)
    RecyclerView recyclerView1;
    @BindView(R.id.recycler_view2)
    RecyclerView recyclerView2;
    private VideoAdapter adapter;

    @BindView(R.id.ll_buy_parent)
    LinearLayout llBuyParent;

    /**
     * The bean received from the previous screen; only its id and name are read here.
     */
    private VideoBean temp;
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        ContextHandler.addActivity(this);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_video_detail);
        ButterKnife.bind(this);

        // Without a passed bean there is no id to request, so the screen shows a toast and closes.
        if (getIntent() != null) {
            this.temp = (VideoBean) getIntent().getExtras().getSerializable("intent_value_a");
        }
        if (temp == null) {
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
            return;
        }

        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(temp.name);

        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        detailPlayer.setEnlargeImageRes(R.mipmap.big);
        detailPlayer.setShrinkImageRes(R.mipmap.small);
        request();
    }


    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null)
                .tag("TAG")
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("vid", temp.id))
                .url("https://api.example/?service=Video.GetVideo")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The "video" and "user" objects are parsed from their JSON strings;
                        // userBean is later needed by buy for the score.
                        bean = JSON.parseObject(data.getString("video"), VideoBean.class);
                        JSON.parseArray(data.getString("rand"), VideoBean.class);
                        userBean = JSON.parseObject(data.getString("user"), UserBean.class);
                        doResult();
                    }
                });
    }

    private void doResult() {
        if (bean == null) {
            ToastUtil.showShort("请求失败");
            ContextHandler.finish();
            return;
        }
        // The last-watched index is stored per course under "ActVideoDetail" plus created. A saved
        // index beyond a shorter list falls back to 0; for example, a saved 5 with 3 episodes
        // gives 0.
        position = (int) SharedPreferencesUtil.get("ActVideoDetail" + bean.created, 0);
        if (bean.list == null || position >= bean.list.size()) {
            position = 0;
        }

        Log.d("loadCover", bean.toString());
        // With no episodes, url stays empty and the player is set up without a source.
        url = bean.list == null || bean.list.isEmpty() ? "" : bean.list.get(position).vaddr;
        name = bean.name;

        tvName.setText(name);
        tvType.setText(bean.ptypename);
        tvPrice.setText("￥" + bean.price + "元");

        // A payStatus of 0 shows the price and buy bar and disables the start button; any other
        // value hides them and allows play.
        if (bean.payStatus == 0) {
            tvPrice.setVisibility(View.VISIBLE);
            llBuyParent.setVisibility(View.VISIBLE);
            detailPlayer.getStartButton().setEnabled(false);
        } else {
            tvPrice.setVisibility(View.GONE);
            llBuyParent.setVisibility(View.GONE);
            detailPlayer.getStartButton().setEnabled(true);
        }

        // The resume offset key is the episode URL with the index appended, and the value read
        // matches what toPos and onPause stored from getCurrentPositionWhenPlaying.
        int i = (int) SharedPreferencesUtil.get(url + position, 0);
        detailPlayer.setSeekOnStart(i);
        initAggregation();
        initVideoBuilderMode();
    }

    @OnClick(R.id.tv_back)
    public void black() {
        ContextHandler.finish();
    }

    private int cPosition;

    /**
     * The grid of five columns is built only when episodes exist. Inside the lambda, position is
     * the tapped index, which shadows the field, and is handed to toPos.
     */
    private void initAggregation() {
        if (bean != null && bean.list != null && bean.list.size() != 0) {
            adapter = new VideoAdapter(this, position, bean.list, R.layout.row_dialog_video, (position, obj, t) -> toPos(position));
            adapter.setHorizontal(true);
            recyclerView1.setAdapter(adapter);
            recyclerView1.setLayoutManager(new GridLayoutManager(this, 5));
            recyclerView1.scrollToPosition(position);
            return;
        }

    }


    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return detailPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // A new ImageView is created on each call and receives its thumbnail when the background
        // extraction ends, so the player first shows the placeholder.
        ImageView imageView = new ImageView(this);
        loadCover(imageView, url);
        return new GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(url)
                .setCacheWithPlay(true)
                .setVideoTitle(name)
                .setIsTouchWiget(true)
                .setRotateViewAuto(true)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1f);
    }


    /**
     * Left empty, so this full-screen click triggers no extra action here.
     */
    @Override
    public void clickForFullScreen() {
    }


    /**
     * 是否启动旋转横屏，true表示启动
     *
     * @return true为启动全屏，否则为竖屏全屏
     */
    @Override
    public boolean getDetailOrientationRotateAuto() {
        //旋转时，切换正常横屏播放
        return true;
    }

    /**
     * Maps the course's ptype to the order arguments. For ptype 0, certId is the course id, the
     * order type is 5 and the full price is used. For ptype 1, certId is the certificate id with
     * type 3. For ptype 2 with an unpaid package, it is the certificate id, type 3 and the packing
     * price; otherwise the course id with type 5. Any other ptype sends certId 0 and type 0.
     */
    @OnClick(R.id.ll_buy)
    public void buy() {
        if (bean == null) {
            ToastUtil.showShort("数据异常");
            return;
        }
        double price = bean.price;
        int certId = 0;
        int ptype = 3;
        if (bean.ptype == 0) {
            certId = bean.id;
            ptype = 5;
        } else if (bean.ptype == 1) {
            certId = bean.certId;
        } else if (bean.ptype == 2) {
            if (bean.packingPayStatus == 0) {
                certId = bean.certId;
                ptype = 3;
                price = bean.packing;
            } else {
                certId = bean.id;
                ptype = 5;
            }
        } else {
            ptype = 0;
        }


        Bundle bundle = new Bundle();
        bundle.putDouble("intent_value_a", price);
        bundle.putLong("intent_value_b", userBean.score);
        bundle.putInt("intent_value_c", certId);
        bundle.putString("intent_value_d", bean.name);
        bundle.putInt("intent_value_f", ptype);
        ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 1000 refetches; a cancelled order leaves the screen
        // unchanged.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        }
    }

    /**
     * Opens the episode picker at the current index; a choice goes through toPos, just like a tap
     * in the grid.
     */
    @OnClick(R.id.lr)
    public void more1() {
        if (bean == null || bean.list == null || bean.list.size() == 0) {
            return;
        }
        new VideoBottomDialog(this, position, bean.list, new VideoBottomDialog.OnDialogClickListener() {
            @Override
            public void OnClick(int position) {
                toPos(position);
            }
        }).show();
    }

    /**
     * Behaves the same as more1 but is bound to the other trigger view.
     */
    @OnClick(R.id.rr)
    public void more2() {
        if (bean == null || bean.list == null || bean.list.size() == 0) {
            return;
        }
        new VideoBottomDialog(this, position, bean.list, position1 -> toPos(position1)).show();
    }

    /**
     * Choosing the current episode does nothing. Otherwise the offset reached so far is saved
     * under the old url and index before position changes, and the grid selection moves. When
     * unpaid, only a toast appears and url keeps the previous address, so the seek lookup below
     * pairs that address with the new index.
     */
    private void toPos(int position1) {
        if (this.position == position1) {
            return;
        }
        int t = detailPlayer.getCurrentPositionWhenPlaying();
        SharedPreferencesUtil.put(url + this.position, t);
        this.position = position1;
        recyclerView1.scrollToPosition(position1);
        adapter.selectVideo(position1);
        adapter.notifyDataSetChanged();
        if (bean.payStatus==0){
            ToastUtil.showShort("请先购买");
        }else {
            url = bean.list.get(position1).vaddr;
            name = bean.name;
            initVideoBuilderMode();
        }

        int i = (int) SharedPreferencesUtil.get(url + this.position, 0);
        Log.d("loadCover", i + "newP" + url +position1);
        detailPlayer.setSeekOnStart(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves both the episode index and the playback offset, so that doResult can resume at the
     * same episode and point next time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bean != null) {
            SharedPreferencesUtil.put("ActVideoDetail" + bean.created, position);

            int t = detailPlayer.getCurrentPositionWhenPlaying();

            SharedPreferencesUtil.put(url + this.position, t);
        }
    }

    /**
     * Shows a placeholder, extracts a frame on a new thread, and posts it back to the UI thread.
     * No recycling check is needed because each call receives its own new ImageView.
     */
    private void loadCover(ImageView iv, String videoUrl) {
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.mipmap.ic_default_head_n);

        new Thread(() -> {
            Bitmap videoThumbnail = Utils.getVideoThumbnail(videoUrl);

            runOnUiThread(() -> GlideUtil.loadBitmap(ActVideoDetail.this, videoThumbnail, iv));

        }).start();
    }


}
