/*
 * Shows a bottom sheet that lists videos in a five-column grid and reports the chosen index. The
 * constructor builds the dialog and adapter, and show sets the window position. Picking an item
 * passes its position to the caller's listener, then closes the sheet.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.VideoAdapter;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.listener.OnItemClickListener;

import java.util.List;

import sing.util.ScreenUtil;

public class VideoBottomDialog {
    private Dialog dialog;
    private Activity activity;

    public VideoBottomDialog(Activity activity, int position, List<VideoBean.Detail> list, OnDialogClickListener listener) {
        this.activity = activity;
        // The bottom_dialog style sets the dialog's look; the window position is set later in
        // show.
        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_video, null, false);
        dialog.setContentView(view);
        // Tapping the temp view closes the sheet without reporting a choice.
        view.findViewById(R.id.temp).setOnClickListener(v -> dismiss());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter receives the incoming position along with the list and row layout.
        VideoAdapter videoAdapter = new VideoAdapter(activity, position, list, R.layout.row_dialog_video, new OnItemClickListener() {
            @Override
            public void OnClock(int position, Object object, int type) {
                // Only the item's position goes to the caller; the object and type are dropped.
                listener.OnClick(position);
                dismiss();
            }
        });
        // Turns off the adapter's horizontal setting so it suits the vertical grid.
        videoAdapter.setHorizontal(false);
        recyclerView.setAdapter(videoAdapter);
        // Five items fit in each row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
    }

    public void show() {
        // Each call to show pins the window to the bottom edge at full screen width before it
        // appears.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    public void dismiss() {
        // No null check is needed here, because the constructor always creates the dialog.
        dialog.dismiss();
    }

    public interface OnDialogClickListener {
        void OnClick(int position);
    }
}
