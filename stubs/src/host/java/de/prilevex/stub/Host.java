/*
 * What the phone does for the app and Robolectric leaves to the caller: mounted external storage,
 * the stub server, the DownloadService that activities bind to, and the service's start commands
 * delivered to it; the main looper run while background work finishes.
 */
package de.prilevex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import de.prilevex.service.DownloadService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {

    public static DownloadService downloadService;

    /** Mounts storage, starts the stub server and lets the App be created; returns the App. */
    public static Application start() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        downloadService = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                downloadService.onBind(new Intent(app, DownloadService.class)));
        return app;
    }

    /** Hands the start commands that were sent to DownloadService to it. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            downloadService.onStartCommand(intent, 0, 0);
        }
    }

    /** Runs the main looper and the services for the given time, so that background work can finish. */
    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
