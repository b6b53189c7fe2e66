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

    /**
     * The base class is handed the view's position in its parent; the picture is drawn and
     * centred in the view's own coordinates, as on a gallery page that is not at the left.
     */
    @Override
    protected void onViewPortChanged(float left, float top, float right, float bottom) {
        super.onViewPortChanged(0, 0, right - left, bottom - top);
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
