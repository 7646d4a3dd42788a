/*
 * Takes a VideoBean from the intent and asks the server for the live course, then plays its stream
 * and joins its chat room. Text messages from the room are appended to the list on the UI thread,
 * and the newest is scrolled into view. onDestroy undoes only what was set up: it unregisters the
 * receiver only if init got past the null check, and it leaves the room only if the request
 * returned a live course.
 */
package com.mideno.jiaoyu.ui.live;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.API;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.LivingBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.VideoBean;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.ChatRoomManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * 直播间: plays the stream of a live course (Video.GetShow) and lists the messages of its chat
 * room as they arrive.
 */
public class ActLiving extends BaseActivity {

    @BindView(R.id.detail_player)
    StandardGSYVideoPlayer detailPlayer;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Set in init; null means the screen closed at once without registering anything.
     */
    private VideoBean video;
    /**
     * Set by the request and needed again in onDestroy for the room id.
     */
    private LivingBean bean;
    /**
     * The list given to the adapter; onEvent appends to it and then notifies.
     */
    private List<String> messages = new ArrayList<>();
    private MyAdapter adapter;

    @Override
    protected int getViewLayout() {
        return R.layout.act_living;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        video = (VideoBean) getIntent().getSerializableExtra("intent_value_a");
        // Finishing before the receiver is registered keeps onDestroy's null check in step with
        // init.
        if (video == null) {
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
            return;
        }
        _setTitle(video.name);
        adapter = new MyAdapter(this, messages, R.layout.row_living_message);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The receiver is in place before the request, and so before the room is entered.
        JMessageClient.registerEventReceiver(this);
        request();
    }

    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("vid", video.id))
                .url(API.NETWORK_GET_SHOW)
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        bean = JSON.parseObject(data.getString("video"), LivingBean.class);
                        // A missing body or live part closes the screen before the player or the
                        // room is touched.
                        if (bean == null || bean.live == null) {
                            ToastUtil.showShort("请求失败");
                            ContextHandler.finish();
                            return;
                        }
                        // The stream address and the course name go to the player before playback
                        // starts.
                        new GSYVideoOptionBuilder().setUrl(bean.live.play_address).setVideoTitle(bean.name).build(detailPlayer);
                        detailPlayer.startPlayLogic();
                        ChatRoomManager.enterChatRoom(bean.live.room_id, new RequestCallback<Conversation>() {
                            @Override
                            public void gotResult(int code, String msg, Conversation conversation) {
                                // A non-zero code means the room was not entered; the reason is
                                // shown and playback goes on.
                                if (code != 0) {
                                    ToastUtil.showShort(msg);
                                }
                            }
                        });
                    }
                });
    }

    /** A message of the chat room, delivered by the messaging client. */
    public void onEvent(ChatRoomMessageEvent event) {
        // runOnUiThread keeps the list change and the notify together on the main thread.
        runOnUiThread(() -> {
            for (Message message : event.getMessages()) {
                // Only text content is shown; other message types are skipped.
                if (message.getContent() instanceof TextContent) {
                    messages.add(((TextContent) message.getContent()).getText());
                }
            }
            adapter.notifyDataSetChanged();
            // Scrolls to the last message added.
            recyclerView.scrollToPosition(messages.size() - 1);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init returned early, so there is nothing to undo.
        if (video == null) {
            return;
        }
        JMessageClient.unRegisterEventReceiver(this);
        // The room was entered only when the request returned a live course.
        if (bean != null && bean.live != null) {
            ChatRoomManager.leaveChatRoom(bean.live.room_id, null);
        }
    }

    /**
     * Static nested adapter; each row shows one message text in tv_content.
     */
    static class MyAdapter extends BaseAdapter<String> {

        public MyAdapter(Context context, List<String> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, String text, int position) {
            holder.setText(R.id.tv_content, text);
        }
    }
}
