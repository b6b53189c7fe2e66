package de.prilevex.ui.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Zoomable picture that hands single taps and long presses to its callback: the one it is given,
 * else its context where that implements ImageViewTouchCallback.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    private ImageViewTouchCallback callback;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ImageViewTouchCallback) {
            callback = (ImageViewTouchCallback) context;
        }
    }

    public void setCallback(ImageViewTouchCallback callback) {
        this.callback = callback;
    }

    public boolean isZoomed() {
        return getScale() > getMinScale();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (callback != null) {
            callback.onSingleTapConfirmed(e);
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    protected GestureDetector.OnGestureListener getGestureListener() {
        return new GestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (callback != null) {
                    callback.onLongPress(e);
                }
            }
        };
    }
}
