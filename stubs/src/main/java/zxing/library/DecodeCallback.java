/*
 * Stand-in for the scanner library's callback, which no registry serves.
 */
package zxing.library;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface DecodeCallback {

    void handleBarcode(Result result, Bitmap barcode, float scaleFactor);
}
