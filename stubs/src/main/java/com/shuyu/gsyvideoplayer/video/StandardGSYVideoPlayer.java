package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for GSYVideoPlayer's standard player: it decodes nothing. It shows the title and the
 * address it was set up with, and its start button starts and pauses the clock of the position.
 */
public class StandardGSYVideoPlayer extends LinearLayout {
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final TextView urlView;
    private final TextView startButton;
    private long seekOnStart;
    private long startedAt = -1;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);
        backButton = new ImageView(context);
        titleTextView = text(context);
        urlView = text(context);
        startButton = text(context);
        fullscreenButton = new ImageView(context);
        addView(backButton);
        addView(titleTextView);
        addView(urlView);
        addView(startButton);
        addView(fullscreenButton);
        startButton.setText("播放");
        startButton.setOnClickListener(v -> {
            if (startedAt < 0) {
                startPlayLogic();
            } else {
                seekOnStart = getCurrentPositionWhenPlaying();
                startedAt = -1;
                startButton.setText("播放");
            }
        });
    }

    private static TextView text(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setPadding(20, 10, 20, 10);
        return view;
    }

    public void setUp(String url, String title) {
        urlView.setText(url);
        titleTextView.setText(title);
        startedAt = -1;
        startButton.setText("播放");
    }

    public void startPlayLogic() {
        startedAt = SystemClock.uptimeMillis();
        startButton.setText("暂停");
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public TextView getStartButton() {
        return startButton;
    }

    public void setEnlargeImageRes(int res) {
        fullscreenButton.setImageResource(res);
    }

    /** No full-screen mode here, so the shrink image is never shown. */
    public void setShrinkImageRes(int res) {
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /** The position in ms: where play started, plus the time since, while playing; else 0. */
    public int getCurrentPositionWhenPlaying() {
        return startedAt < 0 ? 0 : (int) (seekOnStart + SystemClock.uptimeMillis() - startedAt);
    }
}
