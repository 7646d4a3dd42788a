/*
 * Shows a titled empty state. The title and the hint come from the extras intent_value_a and
 * intent_value_b, and the page is put in its no-data state.
 */
package com.mideno.jiaoyu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;

import sing.butterknife.BindView;

/**
 * A screen with nothing to show: the title and the message its caller gives.
 */
public class ActEmpty extends BaseActivity {
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.refresh_layout)
    View refreshLayout;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra gives null for the title or the hint.
        _setTitle(getIntent().getStringExtra("intent_value_a"));
        tvHint.setText(getIntent().getStringExtra("intent_value_b"));
        setStatue(noData, refreshLayout);
        setHaveData(false);
    }
}
