/*
 * Turns an up-touch on a TextView into a text offset. When spans of the configured type cover that
 * offset, it posts them to the handler instead of doing the normal link handling. Every other
 * touch goes through LinkMovementMethod unchanged. Each getInstance call builds a new instance, so
 * each handler and span type pair gets its own.
 */
package com.mideno.jiaoyu.util;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that also reports a tap on spans of one type: the handler gets message 200 with
 * a {@link MessageSpan} holding the array of those spans.
 */
public class LinkMovementMethodExt extends LinkMovementMethod {
    private final Handler handler;
    private final Class<?> spanType;

    private LinkMovementMethodExt(Handler handler, Class<?> spanType) {
        this.handler = handler;
        this.spanType = spanType;
    }

    public static MovementMethod getInstance(Handler handler, Class<?> spanType) {
        return new LinkMovementMethodExt(handler, spanType);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are relative to the view. Subtracting the total padding and adding
            // the scroll gives coordinates in the text layout, which the line and offset lookups
            // need.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            Object[] spans = buffer.getSpans(offset, offset, spanType);
            if (spans.length != 0) {
                MessageSpan messageSpan = new MessageSpan();
                messageSpan.setObj(spans);
                handler.obtainMessage(200, messageSpan).sendToTarget();
                // Consuming the event keeps LinkMovementMethod from also acting on the same tap.
                return true;
            }
        }
        // LinkMovementMethod gets every touch that is not an up-touch, and any up-touch with no
        // span of the configured type under it.
        return super.onTouchEvent(widget, buffer, event);
    }
}
