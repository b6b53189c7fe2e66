package de.prilevex.ui.imagezoom;

import android.view.MotionEvent;

/**
 * Receives the taps and long presses on an ImageViewTouch.
 */
public interface ImageViewTouchCallback {

    void onSingleTapConfirmed(MotionEvent e);

    void onLongPress(MotionEvent e);
}
