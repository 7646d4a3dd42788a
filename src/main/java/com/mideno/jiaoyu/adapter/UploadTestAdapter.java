/*
 * Binds each upload row. A row with a path loads its image with Glide, the row with an empty path
 * shows the add marker, and the tick marker follows isCheck.
 */
package com.mideno.jiaoyu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.UploadBean;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;

/** The photos to upload: a row without a path is the "+" cell; a ticked row is marked for deletion. */
public class UploadTestAdapter extends BaseAdapter<UploadBean> {
    private final Activity activity;

    public UploadTestAdapter(Activity context, List<UploadBean> list, int layoutRes) {
        super(context, list, layoutRes);
        activity = context;
    }

    @Override
    protected void bindData(BaseViewHolder holder, UploadBean bean, int position) {
        ImageView image = holder.getView(R.id.iv_image);
        boolean add = TextUtils.isEmpty(bean.path);
        holder.getView(R.id.tv_add).setVisibility(add ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_check).setVisibility(bean.isCheck ? View.VISIBLE : View.GONE);
        if (add) {
            // Views are reused, so any pending Glide load from an earlier row is cancelled before
            // the image is cleared. Otherwise that load could later draw a photo into the add
            // cell.
            Glide.clear(image);
            image.setImageDrawable(null);
        } else {
            Glide.with(activity).load(bean.path).centerCrop().into(image);
        }
    }
}
