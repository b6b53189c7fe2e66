/*
 * A Robolectric test of ImageLoader, which decodes picture files off the main thread into
 * ImageViews, with placeholders for loading and for errors. It writes a 2000×1000 PNG and a file
 * of plain text, starts three loads, checks what is shown before and after idling, and finishes
 * with a round trip through the App's disk cache for remote pictures.
 */
package de.prilevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.prilevex.App;
import de.prilevex.stub.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void picturesAreSampledDownAndUndecodableFilesShowTheErrorPlaceholder() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An empty bitmap is enough, since only the size matters.
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File broken = new File(picture.getParent(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Text bytes that no image decoder can read.
            out.write("no picture".getBytes());
        }
        // The two placeholders differ in size and are checked by identity, so the test can tell
        // which one is shown.
        Bitmap loading = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap error = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Robolectric's native graphics set up their JNI class cache at first use, and doing so on
        // several threads at once aborts the JVM now and then; a phone has it ready before any app runs
        BitmapFactory.decodeFile(picture.getPath());
        ImageLoader loader = new ImageLoader();
        loader.setLoading(loading);
        loader.setError(error);
        ImageView sampled = new ImageView(RuntimeEnvironment.getApplication());
        ImageView whole = new ImageView(RuntimeEnvironment.getApplication());
        ImageView failed = new ImageView(RuntimeEnvironment.getApplication());

        // Asked for 600, the loader yields 500×250, which is the 2000×1000 picture divided by 4 on
        // each side. A width of 0 loads the whole picture.
        loader.load(picture.getPath(), sampled, 600);
        loader.load(picture.getPath(), whole, 0);
        loader.load(broken.getPath(), failed, 600);
        // Before any idling, the failed load still shows the loading placeholder.
        assertSame(loading, shown(failed));
        // Lets the background decodes finish and post their results.
        Host.idle(500);

        assertEquals(500, shown(sampled).getWidth());
        assertEquals(250, shown(sampled).getHeight());
        assertEquals(2000, shown(whole).getWidth());
        // The unreadable file ends on the error placeholder.
        assertSame(error, shown(failed));

        // the remote pictures' disk cache gives back what it stored
        App.DiskBitmapCache cache = ((App) RuntimeEnvironment.getApplication()).new DiskBitmapCache(picture.getParentFile());
        Bitmap logo = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        cache.putBitmap("#W0#H0https://praxis.example/logo.png", logo);
        Bitmap cached = cache.getBitmap("#W0#H0https://praxis.example/logo.png");
        assertEquals(3, cached.getWidth());
        // Checking a pixel shows that the content came back, not just the size.
        assertEquals(Color.RED, cached.getPixel(2, 1));
    }
}
