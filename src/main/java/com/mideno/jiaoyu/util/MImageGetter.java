/*
 * Gives Html.fromHtml a placeholder drawable for each image source and fills it in once Glide has
 * loaded the bitmap. getDrawable returns an empty LevelListDrawable at once. The Glide callback
 * later adds the bitmap as level 1 and sizes its bounds against the screen width minus twice the
 * dp_15_x padding. It then sets the TextView's text again so the new size is used.
 */
package com.mideno.jiaoyu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import sing.util.ScreenUtil;

public class MImageGetter implements Html.ImageGetter {
    Context context;
    TextView container;

    public MImageGetter(TextView container, Context context) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Returned before loading finishes; it draws nothing until the callback adds a level and
        // sets bounds.
        final LevelListDrawable drawable = new LevelListDrawable();
        Glide.with(context)
                .load(source)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {

                            //一定要在获取Drawable时候，将drawable的bounds设定好，否则，图片在TextView中是不可见的。
                            //因为在fromHtml中，parse出image后， new ImageSpan(drawable, source)，如果drawable的bounds
                            //没有设定好，那么就不可见。
                            int padding = context.getResources().getDimensionPixelSize(com.mideno.jiaoyu.R.dimen.dp_15_x);
                            // For example, a 1080 px screen with 45 px padding gives 990; a
                            // 300x200 image is narrower than 495, so it becomes 495 wide and
                            // 200*990/2/300 = 330 tall.
                            int screenWidth = ScreenUtil.getScreenWidth(context) - (padding * 2);
                            int width, height;
                            if (resource.getWidth() < screenWidth / 2) {//如果宽度小于最大值的一半，则按原比例放大到最大值的一半
                                width = screenWidth / 2;
                                height = resource.getHeight() * screenWidth / 2 / resource.getWidth();
                            } else if (resource.getWidth() < screenWidth) {//如果宽度小于最大值，则按图片原尺寸显示
                                // For example, a 600x400 image stays 600x400 when the limit is
                                // 990.
                                width = resource.getWidth();
                                height = resource.getHeight();
                            } else {//如果宽度不小于最大值，则按原比例缩小到最大值
                                // For example, a 1200x800 image becomes 990 wide and 800*990/1200
                                // = 660 tall.
                                width = screenWidth;
                                height = resource.getHeight() * screenWidth / resource.getWidth();
                            }
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);

                            // The level range 1..1 together with setLevel(1) selects the bitmap.
                            drawable.addLevel(1, 1, bitmapDrawable);
                            drawable.setBounds(0, 0, width, height);
                            drawable.setLevel(1);

                            container.invalidate();
                            // Setting the same text again makes the TextView lay out its spans
                            // again with the new bounds.
                            container.setText(container.getText());
                        }
                    }
                });
        return drawable;
    }
}
