/*
 * Helpers shared by the tests. importStudy() drives the host's DownloadService directly with the
 * same intent the add screens send and waits for its import callback. volleyThreads() counts
 * Volley's network threads so tests can tell whether a new request queue was started. dialog(),
 * confirm() and pick() act on the latest dialog, whether it is a MaterialDialog or a platform
 * AlertDialog.
 */
package de.prilevex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.NetworkDispatcher;

import de.prilevex.activity.AddActivity;
import de.prilevex.helper.Environment;
import de.prilevex.service.DownloadService;
import de.prilevex.stub.Host;

import org.robolectric.shadows.ShadowDialog;

/** Taps in the dialog shown last, as a user would. */
class TestUi {

    /** Downloads and imports the study of the code as the add screens do. */
    static void importStudy(Context context, String code) throws Exception {
        // The code's md5 names the server path, the zip file and the image folder alike.
        String md5 = AddActivity.md5(code);
        Intent intent = new Intent(context, DownloadService.class).setAction(DownloadService.INTENT_ACTION_DOWNLOAD)
                .putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, Environment.server("https://www.prilevex.de/API/getRMZBundle/") + md5 + "/" + App.id(context))
                .putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_FILENAME, md5 + ".zip")
                .putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_PATH, App.pathTemp)
                .putExtra(DownloadService.INTENT_EXTRA_EXTRACT_PATH, App.pathImages + "/" + md5);
        // A one-element array, so the anonymous callback can set a flag that this method reads.
        final boolean[] done = { false };
        // The callback is set before the start command, so the finish cannot be missed.
        Host.downloadService.setCallback(new DownloadService.Callback() {
            @Override
            public void onDownloadProgress(int progress) {
            }

            @Override
            public void onImportFinish(Exception exception, long idStudy) {
                done[0] = true;
            }
        });
        Host.downloadService.onStartCommand(intent, 0, 0);
        // Waits at most 100 rounds of 50 ms, about five seconds of idling, and stops as soon as
        // the import reports back.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Host.idle(50);
        }
        // Detached, so later downloads do not reach this method's callback.
        Host.downloadService.setCallback(null);
        // Lets work posted after the import finished, such as list updates, run before the caller
        // checks anything.
        Host.idle(300);
    }

    /** Volley's network threads alive now; every new request queue starts four. */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static Dialog dialog() {
        // Robolectric's latest dialog, which may already be dismissed, or null if none was shown.
        return ShadowDialog.getLatestDialog();
    }

    static void confirm() {
        Dialog dialog = dialog();
        // The two dialog kinds expose their positive button differently.
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    static void pick(int item) {
        Dialog dialog = dialog();
        ListView list = dialog instanceof MaterialDialog ? ((MaterialDialog) dialog).getListView() : ((AlertDialog) dialog).getListView();
        // getChildAt needs the item's row to be laid out. If it is not, the click is made with a
        // null view.
        list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
    }
}
