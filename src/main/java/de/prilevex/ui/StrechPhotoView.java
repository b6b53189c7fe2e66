package de.prilevex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.android.ex.photo.views.PhotoView;

/**
 * PhotoView that enlarges small bitmaps before binding them. A photo narrower than the display is
 * scaled in both directions by the display's scaledDensity. Wider photos and null are passed to
 * PhotoView unchanged.
 */
public class StrechPhotoView extends PhotoView {

  public StrechPhotoView(Context context) {
    super(context);
  }

  public StrechPhotoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StrechPhotoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void bindPhoto(final Bitmap photo) {
    Bitmap resampledBitmap = photo;
    if (photo != null) {
      int width = photo.getWidth();
      int height = photo.getHeight();

      DisplayMetrics displayMetrics = getContext().getApplicationContext().getResources().getDisplayMetrics();
      int displayWidth = displayMetrics.widthPixels;

      // The factor is scaledDensity rather than a fit to the display. Example: a 400 px wide photo
      // at scaledDensity 2 becomes 800 px wide, even if the display is 1080 px.
      if (width < displayWidth) {
        Matrix matrix = new Matrix();
        matrix.postScale(displayMetrics.scaledDensity, displayMetrics.scaledDensity);
        // With filter set to true, the enlarged pixels are smoothed rather than simply duplicated.
        resampledBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
      }
    }

    super.bindPhoto(resampledBitmap);
  }
}
