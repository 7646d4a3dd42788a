/*
 * Shows a full-width bottom sheet that lists TempleBean entries by name and reports the tapped
 * one. Tapping a row calls the listener and then dismisses the dialog, and the cancel button only
 * dismisses it. OnSelectEducationListener lets a caller implement getSelectedEdu instead of
 * OnClick.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.TempleBean;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.util.ScreenUtil;

public class ChooseEducationDialog {

    private Dialog dialog;
    private Activity activity;
    private OnDialogClickListener listener;

    public ChooseEducationDialog(Activity activity, List<TempleBean> list,OnDialogClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_education, null, false);
        dialog.setContentView(view);
        // Dismissing with cancel never calls the listener, so the caller gets no callback when the
        // user backs out.
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new MyAdapter(activity,list,R.layout.row_education));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(params);
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    class MyAdapter extends BaseAdapter<TempleBean>{
        private List<TempleBean> list;

        public MyAdapter(Context mContext, List<TempleBean> mList, int resLayoutId) {
            super(mContext, mList, resLayoutId);
            list = mList;
        }

        @Override
        protected void bindData(BaseViewHolder holder, TempleBean bean, int position) {
            View view = holder.getView(R.id.view);
            TextView tv = holder.getView(R.id.tv);
            tv.setText(bean.name);
            tv.setOnClickListener(view1 -> {
                listener.OnClick(bean);
                dismiss();
            });
            // The first row gets the top-rounded background, the last gets the bottom-rounded one
            // with its divider view hidden, and every other row gets the centre style. With a
            // single item, position 0 matches first, so that row takes the top style and keeps its
            // divider. Every branch sets both the visibility and the background, because recycled
            // holders would otherwise keep the previous row's look.
            if (position==0){
                view.setVisibility(View.VISIBLE);
                tv.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_top_white_6px));
            }else if (position==list.size()-1){
                view.setVisibility(View.GONE);
                tv.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_bottom_white_6px));
            }else {
                view.setVisibility(View.VISIBLE);
                tv.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_centre_white_6px));
            }
        }
    }

    public interface OnDialogClickListener {
        void OnClick(TempleBean bean);
    }

    /**
     * OnClick has a default body here, so getSelectedEdu is the only abstract method. A lambda can
     * therefore implement this interface, and the result can be passed anywhere an
     * OnDialogClickListener is expected.
     */
    public interface OnSelectEducationListener extends OnDialogClickListener {
        void getSelectedEdu(TempleBean bean);

        default void OnClick(TempleBean bean) {
            getSelectedEdu(bean);
        }
    }

}
