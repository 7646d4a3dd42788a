/*
 * Sets the title, puts the list in its empty state, and fills in the empty view's hint and button.
 */
package com.mideno.jiaoyu.ui.me.collected;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;

import sing.butterknife.BindView;

/**
 * 我的收藏: nothing adds a favourite yet, so the list stays empty; its button returns RESULT_OK,
 * which sends the "me" tab home.
 */
public class ActCollected extends BaseActivity {

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("我的收藏");
        // The hint and the button are looked up inside noData, so they come from the empty view's
        // layout.
        setStatue(noData, recyclerView);
        setHaveData(false);
        ((TextView) noData.findViewById(R.id.tv_hint)).setText("还没有收藏任何内容哦");
        TextView tvOk = noData.findViewById(R.id.tv_ok);
        tvOk.setVisibility(View.VISIBLE);
        tvOk.setText("去逛逛");
        tvOk.setOnClickListener(v -> {
            // The result is set before finishing so that the caller receives RESULT_OK.
            setResult(RESULT_OK);
            ContextHandler.finish();
        });
    }
}
