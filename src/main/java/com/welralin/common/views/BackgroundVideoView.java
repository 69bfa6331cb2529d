/*
 * A VideoView that sizes itself from its measure spec alone: it keeps the spec height and derives
 * the width from the spec's aspect ratio, which gives a width of height squared over width.
 * setVideoSize stores a separate video width and height for the getters.
 */
package com.welralin.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BackgroundVideoView extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;
    private float proportions;

    private int newWidth;
    private int newHeight;

    public BackgroundVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackgroundVideoView(final Context context) {
        super(context);
    }

    public void setVideoSize(final int width, final int height) {
        setVideoWidth(width);
        setVideoHeight(height);
    }

    /**
     * Width becomes parentWidth and height becomes width times proportions, so with proportions
     * 0.5625 a width of 1080 gives a height of 607.
     */
    private void scaleProportionalByWidth(final int parentWidth) {
        newWidth = parentWidth;
        newHeight = (int) (newWidth * proportions);
    }

    private void scaleProportionalByHeight(final int parentHeight) {
        newHeight = parentHeight;
        newWidth = (int) (newHeight / proportions);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = getDefaultSize(0, widthMeasureSpec);
        int originalHeight = getDefaultSize(0, heightMeasureSpec);
        // Example: a 1080x1920 spec gives 0.5625, so height stays 1920 and width becomes
        // (int)(1920/0.5625) = 3413. A zero height makes this Infinity or NaN, and the result is
        // then 0 by 0.
        proportions = (float) originalWidth / (float) originalHeight;
        scaleProportionalByHeight(originalHeight);
        setMeasuredDimension(newWidth, newHeight);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(final int videoWidth) {
        this.mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(final int videoHeight) {
        this.mVideoHeight = videoHeight;
    }
}
