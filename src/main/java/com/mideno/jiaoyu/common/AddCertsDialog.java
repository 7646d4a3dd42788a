/*
 * Shows a centred dialog in which the user ticks one or more certificates from a checklist and
 * confirms the choice. The constructor keeps only the level-1 entries and clears their check
 * flags. Each row click flips a bean's isCheck flag, and confirm gathers the flagged beans and
 * passes them to the listener. Because the beans are the caller's own objects, their isCheck
 * values stay changed after the dialog closes.
 */
package com.mideno.jiaoyu.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.CertsBean;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.util.ScreenUtil;
import sing.util.ToastUtil;

public class AddCertsDialog {

    private Dialog dialog;
    private Activity activity;
    private OnDialogClickListener listener;

    public AddCertsDialog(Activity activity, List<CertsBean> certsList , OnDialogClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The filter runs over the caller's beans rather than copies, so setting isCheck to false
        // also clears any ticks left on those same objects from an earlier use. Entries at any
        // other level are left out of the dialog.
        List<CertsBean> certs = new ArrayList<>();
        for (CertsBean certsBean : certsList) {
            if (certsBean.level==1){
                certsBean.isCheck=false;
                certs.add(certsBean);
            }
        }

        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_serts, null, false);
        dialog.setContentView(view);
        dialog.findViewById(R.id.iv_close).setOnClickListener(view1 -> dismiss());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(view1 -> {
            List<CertsBean> list = new ArrayList<>();
            for (CertsBean bean : certs) {
                if (bean.isCheck){
                    list.add(bean);
                }
            }
            // With nothing ticked, confirm shows a short toast and returns early, so the dialog
            // stays open and the listener is not called.
            if (list.size()<1){
                ToastUtil.showShort("请选择要报考的资格证");
                return;
            }
            // The listener runs before dismiss, so it receives the ticked beans while the dialog
            // is still showing.
            listener.OnClick(list);
            dismiss();
        });
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new MyAdapter(activity,certs,R.layout.row_add_certs));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void show() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The multiplication runs before the integer division, so a 1080-pixel screen gives 1080 *
        // 8 / 10 = 864 pixels, 80% of the width.
        params.width = ScreenUtil.getScreenWidth(activity) * 8 / 10 ;
        window.setAttributes(params);
        dialog.show();
    }

    public void dismiss(){
        dialog.dismiss();
    }

    class MyAdapter extends BaseAdapter<CertsBean>{
        private List<CertsBean> list;

        public MyAdapter(Context mContext, List<CertsBean> mList, int resLayoutId) {
            super(mContext, mList, resLayoutId);
            list = mList;
        }

        @Override
        protected void bindData(BaseViewHolder holder, CertsBean bean, int position) {
            CheckedTextView cb_choose = holder.getView(R.id.cb_choose);
            cb_choose.setChecked(bean.isCheck);
            cb_choose.setText(bean.name);
            // The click flips the flag on the bean itself and redraws only that row. The confirm
            // handler reads these same flags, so the adapter needs no selection list of its own.
            cb_choose.setOnClickListener(view -> {
                bean.isCheck=!bean.isCheck;
                notifyItemChanged(position);
            });
        }
    }

    public interface OnDialogClickListener {
        void OnClick(List<CertsBean> list);
    }


}
