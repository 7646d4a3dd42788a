package com.liyi.viewer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.liyi.viewer.ImageLoader;
import com.liyi.viewer.ViewData;

import java.util.List;

/**
 * Stand-in for the liyi ImageViewer library: a full-screen pager over the image list, opened at the
 * start position by watch() and closed by a tap or the back key. The drag-to-close gesture and the
 * opening animation from the ViewData rectangles are not rebuilt; their settings are only kept.
 */
public class ImageViewer extends FrameLayout {
    private final ViewPager pager;
    private List<String> imageData;
    private ImageLoader imageLoader;
    private List<ViewData> viewData;
    private int startPosition;
    private boolean drag;
    private int dragType;

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
    }

    public void doDrag(boolean drag) {
        this.drag = drag;
    }

    public void setDragType(int dragType) {
        this.dragType = dragType;
    }

    public void setImageData(List<String> imageData) {
        this.imageData = imageData;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setViewData(List<ViewData> viewData) {
        this.viewData = viewData;
    }

    public void watch() {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageData == null ? 0 : imageData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(getContext());
                image.setOnClickListener(v -> setVisibility(GONE));
                container.addView(image);
                imageLoader.displayImage(imageData.get(position), image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(startPosition, false);
        setVisibility(VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
