/*
 * Robolectric tests for adding a study from a code: through the scan screen's example list, and
 * through a scanned QR code that needs a security confirmation. setUp starts the host, reports a
 * camera and grants the camera and storage permissions. importedModalities() reads back what the
 * study provider holds. The second test writes a QR image of a code to the cache directory and
 * points the zxing.frame system property at it, so the scan finds that code. tearDown clears the
 * property again.
 */
package de.prilevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.prilevex.activity.AddActivity;
import de.prilevex.activity.AddScanActivity;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.database.StudyContentProvider;
import de.prilevex.stub.Host;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScanStudyTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // The camera feature and both permissions are in place, so checkPermissions() can open the
        // scan screen at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the test frame out of any later test.
        System.clearProperty("zxing.frame");
    }

    String importedModalities() {
        // The rows are sorted by modality and each is followed by ';'. For example, one CT Kopf
        // study gives "CT Kopf;", and an empty provider gives "".
        Cursor c = app.getContentResolver().query(StudyContentProvider.CONTENT_URI, null, null, null, "modality");
        StringBuilder modalities = new StringBuilder();
        while (c.moveToNext()) {
            modalities.append(c.getString(c.getColumnIndex("modality"))).append(';');
        }
        c.close();
        return modalities.toString();
    }

    @Test
    public void cameraDeviceScansAndAnExampleCodeImportsWithoutConfirmation() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // With the permissions granted, this starts AddScanActivity, which is then built from the
        // same intent.
        dashboard.checkPermissions();
        Intent scan = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddScanActivity.class.getName(), scan.getComponent().getClassName());

        AddScanActivity activity = Robolectric.buildActivity(AddScanActivity.class, scan).setup().get();
        // The keyboard button leads to manual entry in AddActivity.
        activity.findViewById(R.id.keyboard).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Lets queued main-looper work run before the next click.
        Host.idle(100);

        activity.findViewById(R.id.examples).performClick();
        // Picking the second example imports it with no security dialog, and the scan screen
        // finishes at once. The import itself completes while the host idles.
        TestUi.pick(1);
        assertTrue(activity.isFinishing());
        Host.idle(3000);
        assertEquals("CT Kopf;", importedModalities());
    }

    @Test
    public void scannedCodeIsConfirmedFirstAndNotImportedTwice() throws Exception {
        File frame = new File(app.getCacheDir(), "frame.png");
        // The code is drawn black on white, one pixel per matrix cell, at 300×300.
        BitMatrix qr = new QRCodeWriter().encode("DEMO4MRT01", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, qr.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", frame);
        System.setProperty("zxing.frame", frame.getPath());

        AddScanActivity activity = Robolectric.buildActivity(AddScanActivity.class).setup().get();
        Host.idle(100);
        // Before anything is imported, the scanned code raises the security dialog.
        MaterialDialog security = (MaterialDialog) TestUi.dialog();
        assertEquals(app.getString(R.string.dialog_security_message), security.getContentView().getText().toString());
        // touching outside declines, and scanning finds the code again
        security.cancel();
        // After the cancel, the scan finds the code again and the dialog is back, but nothing has
        // been imported yet.
        Host.idle(1600);
        assertTrue(security.isShowing());
        assertEquals("", importedModalities());
        TestUi.confirm();
        Host.idle(3000);
        // Only the confirmed scan imports the study.
        assertEquals("MRT Knie;", importedModalities());

        // A fresh scan screen sees the same code again. Since the study is already imported, it
        // shows the already-imported toast instead of a dialog.
        Robolectric.buildActivity(AddScanActivity.class).setup();
        Host.idle(100);
        assertEquals(app.getString(R.string.image_code_error_imported), ShadowToast.getTextOfLatestToast());
        Host.idle(1600);
        // By now two toasts have been shown in all, because the repeated scan shows the toast
        // again.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
