/*
 * Each screen or fragment builds one of these on its toolbar view. Every call looks up its target
 * by id, so a bar without that id just skips the call. It also holds the no-data and content pair
 * that haveData switches.
 */
package com.mideno.jiaoyu.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideno.jiaoyu.R;

/**
 * The title bar that each layout includes (layout_title_bar), and the no-data view that a screen
 * swaps with its content; shared by BaseActivity and BaseFragment. A layout without a bar makes
 * the bar calls do nothing.
 */
class TitleBar {
    private final View toolbar;
    private View noData;
    private View content;

    TitleBar(View toolbar) {
        this.toolbar = toolbar;
    }

    private <T extends View> T view(int id) {
        // With a null toolbar, every lookup is null.
        return toolbar == null ? null : toolbar.findViewById(id);
    }

    void title(String title) {
        TextView tvTitle = view(R.id.tv_title);
        if (tvTitle != null) tvTitle.setText(title);
    }

    void visibility(int id, int visibility) {
        View view = view(id);
        if (view != null) view.setVisibility(visibility);
    }

    void click(int id, View.OnClickListener l) {
        View view = view(id);
        if (view != null) view.setOnClickListener(l);
        // setOnClickListener(null) leaves the view clickable, so clicking is switched off here.
        if (view != null && l == null) view.setClickable(false);
    }

    void rightText(String text) {
        TextView tvRight = view(R.id.tv_right);
        if (tvRight == null) return;
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
    }

    void rightIcon(int res, View.OnClickListener l) {
        ImageView ivRight = view(R.id.iv_right);
        if (ivRight == null) return;
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(res);
        ivRight.setOnClickListener(l);
    }

    String rightText() {
        TextView tvRight = view(R.id.tv_right);
        // Returns an empty string when there is no right text view.
        return tvRight == null ? "" : tvRight.getText().toString();
    }

    void statue(View noData, View content) {
        this.noData = noData;
        this.content = content;
    }

    boolean haveData(boolean have) {
        // Either view may be unset. Each one that is present gets the opposite visibility of the
        // other.
        if (noData != null) noData.setVisibility(have ? View.GONE : View.VISIBLE);
        if (content != null) content.setVisibility(have ? View.VISIBLE : View.GONE);
        return have;
    }
}
