/*
 * Measures itself from the last video size, letterboxing to the video's aspect ratio when the
 * ratio is AR_ASPECT_FIT_PARENT.
 */
package com.alvilia.ubabe.core.widget.media;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

/**
 * IjkVideoView's render 2: a TextureView sized to the video. With AR_ASPECT_FIT_PARENT the view
 * keeps the video's aspect ratio inside the space it is given; any other ratio fills that space.
 */
public class TextureRenderView extends TextureView implements IRenderView {

    private int videoWidth;
    private int videoHeight;
    private int aspectRatio = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The size is taken from both specs whatever their mode. An unknown video size or a zero
        // spec leaves the given size as is.
        if (aspectRatio == AR_ASPECT_FIT_PARENT && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // Compares the two ratios by cross-multiplying in long. Example: space 1080x1920,
            // video 1920x1080; 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and
            // the width stays 1080.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
