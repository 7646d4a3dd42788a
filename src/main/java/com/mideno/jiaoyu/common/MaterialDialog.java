/*
 * Wraps an AlertDialog with a title, a message and two buttons in a DialogFragment. A nested
 * Builder collects the texts, the fragment manager and a click listener, and create hands the
 * builder to the fragment. The fragment reads the builder's fields when the framework calls
 * onCreateDialog. Both buttons report to the one listener, which tells them apart by a position
 * number.
 */
package com.mideno.jiaoyu.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.mideno.jiaoyu.R;

public class MaterialDialog extends DialogFragment {
    /**
     * Holds every setting the dialog reads; onCreateDialog checks it before use.
     */
    Builder builder;

    /**
     * Only this constructor sets the builder; a fragment made by the no-arg constructor, as the
     * framework does when it recreates it, has a null builder and dismisses itself.
     */
    @SuppressLint("ValidFragment")
    public MaterialDialog(Builder builder) {
        this.builder = builder;
    }

    public MaterialDialog() {

    }

    public void show() {
        // Uses the fragment manager the builder was given, with a fixed tag.
        show(builder.fragmentManager, "ViewDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.builder == null) {
            dismissAllowingStateLoss();
            // The base dialog is still returned so the framework receives a Dialog while the
            // fragment dismisses itself.
            return super.onCreateDialog(savedInstanceState);
        }
        // The local AlertDialog.Builder hides the field of the same name, so the field is reached
        // as this.builder and, inside the listeners, as MaterialDialog.this.builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.builder.titleStr)
                .setMessage(this.builder.msg)
                .setNegativeButton(this.builder.leftStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The left (negative) button reports position 0.
                        MaterialDialog.this.builder.listener.click(dialog,0);
                    }
                })
                .setPositiveButton(this.builder.rightStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The right (positive) button reports position 1.
                        MaterialDialog.this.builder.listener.click(dialog,1);
                    }
                });
        return builder.create();
    }

    public static class Builder {
        private Context context;
        private FragmentManager fragmentManager;
        private String titleStr;
        private String msg;
        /**
         * These button labels apply unless setButtonStr replaces them.
         */
        private String leftStr = "取消";
        private String rightStr = "确定";
        private int distance;
        OnButtonClickListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            this.context = context;
            // distance holds the dp_30_x dimension converted to whole pixels.
            distance = context.getResources().getDimensionPixelSize(R.dimen.dp_30_x);
        }

        /**
         * Same body as the Context constructor; Java picks this overload when the argument's
         * static type is Activity.
         */
        public Builder(Activity context, FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            this.context = context;
            distance = context.getResources().getDimensionPixelSize(R.dimen.dp_30_x);
        }

        public Builder setTitle(@NonNull String titleStr) {
            this.titleStr = titleStr;
            return this;
        }

        public Builder setMsg(@NonNull String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setButtonStr(@NonNull String leftStr,@NonNull String rightStr) {
            this.leftStr=leftStr;
            this.rightStr=rightStr;
            return this;
        }

        public Builder setOnButtonClickListener(OnButtonClickListener listener){
            this.listener=listener;
            return this;
        }

        public MaterialDialog create() {
            return new MaterialDialog(this);
        }
    }

    public interface OnButtonClickListener{
        /**
         * position is 0 for the left button and 1 for the right one.
         */
        void click(DialogInterface dialog, int position);
    }
}
