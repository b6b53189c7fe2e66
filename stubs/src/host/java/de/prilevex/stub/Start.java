/*
 * The host's part of starting the app, since Robolectric stands in for the phone: through Host it
 * starts the stub server, mounts external storage as a phone has it and lets Robolectric create the
 * App from the manifest; then it starts AppEntryActivity and the dashboard it opens, waits past the splash and writes
 * what the screen shows to target/screen.png. A "url" extra comes from -Dstart.url.
 * Run: mvn -q test -Dtest=Start [-Dstart.url=https://...]
 */
package de.prilevex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.prilevex.activity.AppEntryActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Host.start(), AppEntryActivity.class);
        if (System.getProperty("start.url") != null) {
            intent.putExtra("url", System.getProperty("start.url"));
        }
        Activity screen = Robolectric.buildActivity(AppEntryActivity.class, intent).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            System.out.println("started: " + next);
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("started: " + next);
                next = null;
            }
        }
        Host.idle(3000);
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen.png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + System.getProperty("screen.png", "target/screen.png") + " of " + screen.getClass().getSimpleName());
    }
}
