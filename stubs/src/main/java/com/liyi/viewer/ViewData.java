package com.liyi.viewer;

/** Stand-in for the liyi ImageViewer library: where an image sits on screen before it is opened. */
public class ViewData {
    private float targetX, targetY, targetWidth, targetHeight;

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }

    public void setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
    }

    public void setTargetHeight(float targetHeight) {
        this.targetHeight = targetHeight;
    }

    public float getTargetWidth() {
        return targetWidth;
    }
}
