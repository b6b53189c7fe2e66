/*
 * Stand-in for the photo viewer's PhotoView, which no registry serves: an ImageView whose
 * bindPhoto shows the bitmap.
 */
package com.android.ex.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindPhoto(Bitmap photo) {
        setImageBitmap(photo);
    }
}
