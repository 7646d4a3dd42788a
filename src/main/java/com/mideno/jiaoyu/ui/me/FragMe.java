/*
 * Builds the "me" tab: a header with avatar, nickname and total study time, a menu list from
 * Utils.getMeList(), and four shortcut rows for favourites, messages, help and about.
 * setUserVisibleHint and onResume fill the header from MyApplication's user bean or show a
 * logged-out placeholder, and only setUserVisibleHint also fetches study time through request().
 * Menu taps pass from MyAdapter's row listener to onItemClick by title. onItemClick, setting() and
 * perfectInfo() each do nothing unless check() passes, while the four shortcut rows open their
 * screens without that gate. The purchased and favourites screens are opened for a result, and an
 * OK result from either sends MainActivity back home.
 */
package com.mideno.jiaoyu.ui.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.MeBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.common.StatusBarUtils;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.home.ActMessage;
import com.mideno.jiaoyu.ui.me.collected.ActCollected;
import com.mideno.jiaoyu.ui.me.help.ActHelp;
import com.mideno.jiaoyu.ui.me.info.ActPerfectInfo;
import com.mideno.jiaoyu.ui.me.purchased.ActPurchased;
import com.mideno.jiaoyu.ui.me.setting.ActSetting;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.Utils;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.ScreenUtil;
import sing.util.SharedPreferencesUtil;

/**
 * 我
 */
public class FragMe extends BaseFragment {

    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * These shortcut rows are looked up by id in init, not bound by annotation.
     */
    private LinearLayout shoucang;
    private LinearLayout xiaoxi;
    private LinearLayout bangzhu;
    private LinearLayout mGuanyu;

    /**
     * Tags the study-time request made in request().
     */
    private final String TAG = FragMe.class.getSimpleName();

    @Override
    protected int getViewLayout() {
        return R.layout.frag_me;
    }

    @Override
    protected void init(View view) {
        toolbar.setPadding(0, 0, 0, 0);
        _setHindBack();
        StatusBarUtils.setStatusBarMode(getActivity(), true, R.color.main_color_red);
        shoucang = view.findViewById(R.id.shoucang);
        xiaoxi = view.findViewById(R.id.xiaoxi);
        bangzhu = view.findViewById(R.id.bangzhu);
        mGuanyu = view.findViewById(R.id.guanyu);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The lambda casts the row data to MeBean and passes only its title. onItemClick matches
        // exact title strings, so renaming an entry in Utils.getMeList() needs the matching case
        // changed too.
        recyclerView.setAdapter(new MyAdapter(getActivity(), Utils.getMeList(), R.layout.row_me,
                (position, data, type) -> onItemClick(((MeBean) data).title)));
        _setTitle("我的");
        // The settings icon goes through setting(), so it is gated by check().
        _setRight(R.drawable.select_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setting();
            }
        });

        shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses request code 1002, the same code as the menu's 我的收藏 entry, so
                // onActivityResult treats both alike.
                startActivityForResult(new Intent(getActivity(), ActCollected.class), 1002);
            }
        });

        xiaoxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextHandler.toActivity(ActMessage.class);
            }
        });

        bangzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextHandler.toActivity(ActHelp.class);
            }
        });

        mGuanyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextHandler.toActivity(ActAbout.class);
            }
        });
    }

    /**
     * 设置
     */
    public void setting() {
        if (!check()) {
            return;
        }
        ContextHandler.toActivity(ActSetting.class);
    }

    /**
     * 完善资料
     */
    @OnClick(R.id.tv_name)
    public void perfectInfo() {
        if (!check()) {
            return;
        }
        ContextHandler.toActivity(ActPerfectInfo.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserBean userBean = MyApplication.getInstance().getUserBean();
            // The avatar and nickname appear only when a user bean exists and check() passes.
            // Otherwise an empty head path and "未登录" are shown. request() runs either way and
            // returns early itself when logged out.
            if (userBean != null && check()) {
                GlideUtil.loadHead(userBean.avatar, ivHead);
                tvName.setText(userBean.nickname);
            } else {
                GlideUtil.loadHead("", ivHead);
                tvName.setText("未登录");
            }
            request();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while the tab is visible. Unlike setUserVisibleHint it does not refetch study
        // time, and when logged in with a null bean it leaves the header unchanged.
        if (getUserVisibleHint()) {
            if (!check()) {
                GlideUtil.loadHead("", ivHead);
                tvName.setText("未登录");
                return;
            } else {
                UserBean userBean = MyApplication.getInstance().getUserBean();
                if (userBean != null) {
                    GlideUtil.loadHead(userBean.avatar, ivHead);
                    tvName.setText(userBean.nickname);
                }
            }
        }
    }

    private void request() {
        // No request is sent when isLogin reports the user as logged out, so the time label keeps
        // its previous text.
        if (!MyApplication.getInstance().isLogin(null)) {
            return;
        }
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(null, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu.example/?service=Order.GetTimeScore")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject dataObject) {
                        long totalTime = dataObject.getLong("totaltime");
                        // totaltime is split as minutes. For example, 135 gives h = 135 / 60 = 2
                        // and m = 135 − 120 = 15, shown as "累计学习2小时15分钟".
                        long h = totalTime / 60;
                        long m = totalTime - (60 * h);
                        tvTime.setText("累计学习" + h + "小时" + m + "分钟");
                        tvTime.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });
    }

    /**
     * 点击Item
     */
    private void onItemClick(String title) {
        // Every menu entry requires check() to pass before any screen opens.
        if (!check()) {
            return;
        }
        // A title with no matching case falls through with no action.
        switch (title) {
            case "我的资格证":
                Bundle bundle = new Bundle();
                bundle.putInt("intent_value_a", ActMyExam.TYPE_CERTIFICATE);
                ContextHandler.toActivity(ActMyExam.class, bundle);
                break;
            case "已购内容":
                startActivityForResult(new Intent(getActivity(), ActPurchased.class), 1001);
                break;
            case "我的账户":
                ContextHandler.toActivity(ActMyAccount.class);
                break;
            case "我的收藏":
                startActivityForResult(new Intent(getActivity(), ActCollected.class), 1002);
                break;
            case "我的消息":
                ContextHandler.toActivity(ActMessage.class);
                break;
            case "帮助中心":
                ContextHandler.toActivity(ActHelp.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same action, and non-OK results are ignored. The cast
        // needs the host activity to be MainActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            ((MainActivity) getActivity()).home();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            ((MainActivity) getActivity()).home();
        }
    }

    /**
     * Sizes each row to the full screen width and its icon to a square one eighth of that width.
     */
    class MyAdapter extends BaseAdapter<MeBean> {

        private OnItemClickListener listener;
        private int width;

        public MyAdapter(Context context, List<MeBean> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
            getResources().getDimensionPixelSize(R.dimen.dp_15_x);
            getResources().getDimensionPixelSize(R.dimen.dp_1_x);
            width = ScreenUtil.getScreenWidth(context);
        }

        @Override
        protected void bindData(BaseViewHolder holder, MeBean data, int position) {
            View view = holder.getView(R.id.parent);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // For example, on a 1080 px wide screen each row is 1080 px wide and the icon is 1080
            // / 8 = 135 px square.
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
            // A null entry keeps the row width but gets no text, icon or click listener.
            if (data != null) {
                View iv = holder.getView(R.id.iv);
                iv.setLayoutParams(new LinearLayout.LayoutParams(width / 8, width / 8));
                holder.setText(R.id.tv, data.title)
                        .setImageResource(R.id.iv, data.res)
                        .setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Always passes 0 as the type; the listener in FragMe ignores it
                                // and uses only the title.
                                listener.OnClock(position, data, 0);
                            }
                        });
            }
        }
    }
}
