/*
 * Chooses which add screen to open: a real device that reports a camera gets AddScanActivity, and
 * anything else gets AddActivity. The emulator check reads only static Build fields, so it needs
 * no Context.
 */
package de.prilevex.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import de.prilevex.activity.AddActivity;
import de.prilevex.activity.AddScanActivity;

public class FeatureManager {
    public static void startActivityOnCameraDevice(Context context) {
        // Both conditions must hold, so an emulator that reports a camera still falls back to
        // manual entry.
        if (!isRunningOnEmulator() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = IntentHelper.getIntent(context, AddScanActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = IntentHelper.getIntent(context, AddActivity.class);
            context.startActivity(intent);
        }
    }

    public static boolean isRunningOnEmulator() {
        boolean detected = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion");
        if (detected)
            return true;

        // This line is reached only when detected is false, so the OR-assignment acts as a plain
        // assignment; brand and device must both start with generic.
        detected |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (detected)
            return true;

        detected |= "google_sdk".equals(Build.PRODUCT);
        return detected;
    }
}
