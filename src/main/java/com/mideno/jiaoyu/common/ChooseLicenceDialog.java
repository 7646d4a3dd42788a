/*
 * Shows a full-width bottom sheet that lists TeacherLicenceBean entries, reusing the education
 * dialog's layout with licence rows. An entry whose canBuy is 0 shows a status label and cannot be
 * picked. Any other entry calls the listener and then dismisses the dialog. The top, centre and
 * bottom row styling follows the same rules as the education dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.TeacherLicenceBean;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.util.ScreenUtil;

public class ChooseLicenceDialog {

    private Dialog dialog;
    private Activity activity;
    private OnDialogClickListener listener;

    public ChooseLicenceDialog(Activity activity, List<TeacherLicenceBean> list,OnDialogClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_choose_education, null, false);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(view1 -> dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new MyAdapter(activity,list,R.layout.row_licence));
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

    class MyAdapter extends BaseAdapter<TeacherLicenceBean>{
        private List<TeacherLicenceBean> list;

        public MyAdapter(Context mContext, List<TeacherLicenceBean> mList, int resLayoutId) {
            super(mContext, mList, resLayoutId);
            list = mList;
        }

        @Override
        protected void bindData(BaseViewHolder holder, TeacherLicenceBean bean, int position) {
            holder.setText(R.id.tv,bean.name)
                    .setOnChildClickListener(R.id.ll_parent,view -> {
                        // This check repeats the canBuy test made when the row is disabled below,
                        // so an entry with canBuy 0 never reaches the listener even if a click
                        // gets through.
                        if (bean.canBuy!=0){
                            listener.OnClick(bean);
                            dismiss();
                        }
                    });
            LinearLayout ll_parent = holder.getView(R.id.ll_parent);
            TextView tv_statue = holder.getView(R.id.tv_statue);
            // Both branches set the label visibility and the enabled state, because a recycled
            // holder keeps whatever the previous row set. Without the else branch, a purchasable
            // row could show up disabled.
            if (bean.canBuy==0){
                tv_statue.setVisibility(View.VISIBLE);
                ll_parent.setEnabled(false);
            }else {
                tv_statue.setVisibility(View.GONE);
                ll_parent.setEnabled(true);
            }

            View view = holder.getView(R.id.view);
            // As in the education dialog, position 0 wins over the last-row test, so a one-item
            // list gets the top background with its divider visible. Any row from 1 to size-2 gets
            // the centre background.
            if (position==0){
                view.setVisibility(View.VISIBLE);
                ll_parent.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_top_white_6px));
            }else if (position==list.size()-1){
                view.setVisibility(View.GONE);
                ll_parent.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_bottom_white_6px));
            }else {
                view.setVisibility(View.VISIBLE);
                ll_parent.setBackground(ContextCompat.getDrawable(activity,R.drawable.select_centre_white_6px));
            }
        }
    }

    public interface OnDialogClickListener {
        void OnClick(TeacherLicenceBean bean);
    }

}
