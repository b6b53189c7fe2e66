/*
 * ViewPager for the image gallery that can be switched off and that takes over a gesture only once
 * it is clearly a swipe. onInterceptTouchEvent records where a press starts and claims the gesture
 * once the finger has moved more than MAX_CLICK_DISTANCE dp. It claims nothing while the current
 * page's ImageViewTouch is zoomed, so that the image can be panned instead. While paging is
 * disabled, onTouchEvent consumes nothing.
 */
package de.prilevex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import de.prilevex.activity.adapter.GalleryAdapter;
import de.prilevex.ui.imagezoom.ImageViewTouch;

public class StateViewPager extends ViewPager {

  // A client is considered to be clicking if tapping for up to
  // 1000 ms within an area of up to 15dp diameter
  private static final int MAX_CLICK_DURATION = 1000;
  /**
   * Compared in dp, because distance() converts the pixel distance with the display density.
   */
  private static final int MAX_CLICK_DISTANCE = 15;

  private long pressStartTime;
  private float pressedX;
  private float pressedY;
  /**
   * Set on ACTION_DOWN and cleared at the first move past the threshold, so the intercept decision
   * is made at most once per gesture.
   */
  private boolean stayedWithinClickDistance;

  private boolean enabled = true;

  public StateViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // When disabled, returning false means the pager neither scrolls nor consumes the touch.
    if (enabled) {
      return super.onTouchEvent(ev);
    }

    return false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean result = false;
    int action = ev.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      pressStartTime = System.currentTimeMillis();
      pressedX = ev.getX();
      pressedY = ev.getY();
      stayedWithinClickDistance = true;

      // Still forwarded, so ViewPager's own drag state is reset for the new gesture.
      result = super.onInterceptTouchEvent(ev);
    } else if (action == MotionEvent.ACTION_MOVE) {
      // ACTION_MOVE never reaches super here. The pager intercepts only at the moment the finger
      // first leaves the click radius.
      if (stayedWithinClickDistance && distance(pressedX, pressedY, ev.getX(), ev.getY()) > MAX_CLICK_DISTANCE) {
        stayedWithinClickDistance = false;
        // Requires the adapter to be a GalleryAdapter whose getView returns the ImageViewTouch of
        // the given page.
        GalleryAdapter galleryAdapter = (GalleryAdapter) getAdapter();
        int currentItem = getCurrentItem();
        ImageViewTouch view = galleryAdapter.getView(currentItem);
        boolean isZoomed = view.isZoomed();
        // Returning true hands the rest of the gesture to onTouchEvent, which pages only while
        // enabled.
        if (!isZoomed && enabled) {
          result = true;
        }
      }
    } else {
      // ACTION_UP, ACTION_CANCEL and the other actions keep the standard ViewPager intercept
      // behaviour.
      result = super.onInterceptTouchEvent(ev);
    }

    return result;
  }

  public void setPagingEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  private float pxToDp(float px) {
    Resources resources = getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Example: 30 px at density 2.0 gives 15 dp.
    float dp = px / (metrics.density);
    return dp;
  }

  private float distance(float x1, float y1, float x2, float y2) {
    float dx = x1 - x2;
    float dy = y1 - y2;
    // Euclidean distance. Example: dx 18 and dy 24 give 30 px, which is 15 dp at density 2.0. That
    // is not greater than 15, so the pager does not intercept.
    float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
    return pxToDp(distanceInPx);
  }

}
