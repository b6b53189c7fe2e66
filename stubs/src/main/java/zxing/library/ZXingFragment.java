/*
 * Stand-in for the scanner library's camera fragment, which no registry serves. There is no
 * camera: the frame is the picture file named by the Java system property "zxing.frame". It is
 * decoded with ZXing's core when the fragment resumes and again after restartScanningIn; a code
 * found goes to the callback on the main thread. With no frame set it sees nothing.
 */
package zxing.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingFragment extends Fragment {

    public static final String FRAME_PROPERTY = "zxing.frame";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DecodeCallback decodeCallback;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            String frame = System.getProperty(FRAME_PROPERTY);
            Bitmap bitmap = frame == null ? null : BitmapFactory.decodeFile(frame);
            if (bitmap == null || decodeCallback == null || !isResumed()) {
                return;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                Result result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                decodeCallback.handleBarcode(result, bitmap, 1f);
            } catch (NotFoundException e) {
                // nothing in front of the camera
            }
        }
    };

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void restartScanningIn(int delayMillis) {
        handler.removeCallbacks(scan);
        handler.postDelayed(scan, delayMillis);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        restartScanningIn(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(scan);
    }
}
