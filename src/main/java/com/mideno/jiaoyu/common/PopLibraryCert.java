/*
 * Lists certificate names in a popup that drops down from an anchor view and reports the tapped
 * entry. The constructor builds one text row and one divider per bean, then creates and shows the
 * popup. A tap passes the row's index and bean to the listener and closes the popup.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import java.util.List;

import sing.util.ScreenUtil;

public class PopLibraryCert {
    private CustomPopWindow popWindow;
    private Activity activity;
    private OnItemClickListener listener;
    private LinearLayout llPparent;
    private View vDismiss;

    public PopLibraryCert(List<MyCertBean> beans, Activity activity, View bottom, OnItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_library_cert, null);
        vDismiss=view.findViewById(R.id.v_dismiss);
        llPparent = view.findViewById(R.id.parent);

        // With a null list the constructor returns before creating the popup, so nothing is shown
        // and dismiss does nothing.
        if (beans == null) {
            return;
        }

        // Clears any placeholder children from the layout so that only the generated rows remain.
        llPparent.removeAllViews();
        // The dp_10_x dimension in pixels, used as top and bottom padding for each row.
        int space=activity.getResources().getDimensionPixelSize(R.dimen.dp_10_x);
        int size = beans.size();
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(activity);
            textView.setText(beans.get(i).cert);
            textView.setPadding(0,space,0,space);
            textView.setTextColor(Color.parseColor("#282828"));
            textView.setTextSize(16);
            // The lambda needs an effectively final copy of the loop index.
            int finalI = i;
            textView.setOnClickListener(v -> {
                // The listener receives the row index, the bean at that index and a type of 0.
                listener.OnClock(finalI, beans.get(finalI), 0);
                dismiss();
            });
            llPparent.addView(textView);

            // A one-pixel divider follows every row, including the last one.
            View line=new View(activity);
            line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
            line.setBackgroundColor(Color.parseColor("#E3E3E3"));
            llPparent.addView(line);
        }

        popWindow = new CustomPopWindow.PopupWindowBuilder(activity)
                .setView(view)
                .size(ScreenUtil.getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusable(true)
                .setOutsideTouchable(false)
                .create();
        popWindow.showAsDropDown(bottom);

        // The dim strip closes the popup without calling the listener.
        popWindow.getView().findViewById(R.id.v_dismiss).setOnClickListener(v -> popWindow.dissmiss());
    }

    public void dismiss() {
        if (popWindow != null) {
            popWindow.dissmiss();
        }
    }
}
