/*
 * Downloads a zip archive over HTTPS on a background AsyncTask, unpacks it into an extraction
 * directory and imports the extracted meta.json into the database, reporting through one
 * status-bar notification and an optional static callback. onStartCommand handles a download
 * action and a stop action. A download cancels the running task, replaces it with a new one and
 * runs it with the intent's URL, download path, file name and extract path, in that order. The
 * task and the service share isDownloading, isImporting, mProgress and the notification. A task
 * that has been replaced skips the file cleanup and the reset on cancel.
 */
package de.prilevex.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import de.prilevex.R;
import de.prilevex.activity.AppEntryActivity;
import de.prilevex.activity.DashboardActivity;
import de.prilevex.database.DataBaseManager;
import de.prilevex.helper.AsyncTaskExecutionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;

public class DownloadService extends Service {

    private static final String META_DATA_JSON_FILE_NAME = "meta.json";

    /**
     * Every notification is posted under this one id (the resource id of the application name
     * string), so each notify call replaces whatever notification is showing.
     */
    public static final int STATUS_BAR_NOTIFICATION = R.string.application_name;

    public static final String INTENT_ACTION_DOWNLOAD = "INTENT_ACTION_DOWNLOAD";
    public static final String INTENT_ACTION_STOP = "INTENT_ACTION_STOP";

    /**
     * onStartCommand reads these four extras and hands them to the task as params[0] to params[3],
     * in this order.
     */
    public static final String INTENT_EXTRA_DOWNLOAD_URL = "INTENT_EXTRA_DOWNLOAD_URL";
    public static final String INTENT_EXTRA_DOWNLOAD_PATH = "INTENT_EXTRA_DOWNLOAD_PATH";
    public static final String INTENT_EXTRA_DOWNLOAD_FILENAME = "INTENT_EXTRA_DOWNLOAD_FILENAME";
    public static final String INTENT_EXTRA_EXTRACT_PATH = "INTENT_EXTRA_EXTRACT_PATH";

    /**
     * onDownloadProgress receives a percentage from 0 to 100 on the main thread. onImportFinish
     * gets a null exception and the id returned by the database import on success, otherwise the
     * captured exception and an id of -1 if the import was never reached.
     */
    public interface Callback {
        public void onDownloadProgress(int progress);

        public void onImportFinish(Exception exception, long idStudy);

    }

    final IBinder mBinder = new LocalBinder();
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the service the system created
     * while that service is alive.
     */
    static DownloadService instance;

    /**
     * If no service is alive, this constructs a bare object whose onCreate has not run, so its
     * notification manager field is still null.
     */
    public static DownloadService getInstance() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Volatile because doInBackground reads it on a worker thread to check whether its task is
     * still the current one. Starting with an unstarted task lets a stop action call cancel before
     * any download has begun.
     */
    volatile DownloadTask downloadTask = new DownloadTask();
    boolean isDownloading = false;
    boolean isImporting = false;
    NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        instance = this;
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system passes a null intent, and the empty action then
        // matches neither branch, so nothing happens.
        String action = "";
        if (intent != null) {
            action = intent.getAction();
        }

        if (INTENT_ACTION_STOP.equals(action)) {
            // cancel(true) marks the task cancelled, and the download loop checks isCancelled
            // after each buffer it writes.
            downloadTask.cancel(true);
            mNotificationManager.cancel(STATUS_BAR_NOTIFICATION);
        } else if (INTENT_ACTION_DOWNLOAD.equals(action)) {
            // Builds a fresh progress notification, which the new task's onPreExecute then shows
            // at 0 percent.
            initNotificationProgress();
            String downloadURL = intent.getStringExtra(INTENT_EXTRA_DOWNLOAD_URL);
            String downloadPath = intent.getStringExtra(INTENT_EXTRA_DOWNLOAD_PATH);
            String downloadFileName = intent.getStringExtra(INTENT_EXTRA_DOWNLOAD_FILENAME);
            String extractPath = intent.getStringExtra(INTENT_EXTRA_EXTRACT_PATH);
            // The old task is cancelled before the field is replaced. Once replaced, it sees
            // downloadTask != this and leaves the files and shared flags to the new task.
            downloadTask.cancel(true);
            downloadTask = new DownloadTask();
            AsyncTaskExecutionHelper.executeParallel(downloadTask, downloadURL, downloadPath, downloadFileName, extractPath);
        }

        // START_STICKY lets the system recreate the service after it is killed, which is why the
        // null intent case above is needed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        mNotificationManager.cancel(STATUS_BAR_NOTIFICATION);
    }

    Notification notification;

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * doInBackground writes exception and idStudy on the worker thread, and onPostExecute reads
     * them on the main thread to pick the notification and the callback arguments.
     */
    class DownloadTask extends AsyncTask<String, Integer, Void> {

        /**
         * Used both as the BufferedInputStream size and as the copy buffer for the download and
         * for each zip entry.
         */
        private static final int IO_BUFFER_SIZE = 4 * 1024;
        private final String TAG = DownloadTask.class.getSimpleName();
        Exception exception = null;
        long idStudy = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showNotificationProgress creates the notification first if the field is still null.
            showNotificationProgress(0);
            isDownloading = true;
        }

        private Boolean isOnline() {
            return de.prilevex.helper.Environment.isNetworkConnection(DownloadService.this);
        }

        @Override
        protected Void doInBackground(String... params) {
            String downloadURL = params[0];
            String downloadPath = params[1];
            String downloadFileName = params[2];
            String extractPath = params[3];

            // Reset after each phase, so the three log lines time the download, the unzip and the
            // import separately.
            long timeStamp = System.currentTimeMillis();

            try {
                // Reported by onPostExecute with the connection error message.
                if (!isOnline()) {
                    throw new ConnectException();
                }

                // Reported with the not-enough-memory message when external storage is not
                // mounted.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    throw new MemoryException();
                }

                // The result of mkdirs is not checked. If it fails, the FileOutputStream below
                // throws FileNotFoundException, which onPostExecute reports with the not-found
                // message.
                File dir = new File(downloadPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                HttpsURLConnection urlConnection;

                URL url = new URL(downloadURL);

                // A URL that does not open an HttpsURLConnection makes this cast throw
                // ClassCastException, which is reported with the unknown error message.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.setDoOutput(true);
                urlConnection.setReadTimeout(30000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                // The later call wins, so the GET request sends no body.
                urlConnection.setDoOutput(false);
                urlConnection.setRequestProperty("Connection", "close");

                InputStream content = urlConnection.getInputStream();

                BufferedInputStream inputStream = new BufferedInputStream(content, IO_BUFFER_SIZE);

                // getContentLength returns -1 when the server announces no length, and the
                // progress code then publishes nothing.
                int totalSize = urlConnection.getContentLength();
                int statusCode = urlConnection.getResponseCode();

                if (statusCode == HttpsURLConnection.HTTP_OK) {
                    // Written as downloadPath/downloadFileName; an existing file of that name is
                    // overwritten.
                    File file = new File(new File(downloadPath), downloadFileName);

                    FileOutputStream fileOutput = new FileOutputStream(file);

                    int downloadedSize = 0;
                    int len;
                    byte[] buffer = new byte[IO_BUFFER_SIZE];

                    // notify 
                    int notificationSize = 0;

                    System.out.println("Content Length " + totalSize);

                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, len);
                        downloadedSize += len;

                        // Throttles updates. Each publish moves the threshold up by one hundredth
                        // of the total, so with 1000000 bytes it publishes at most about once per
                        // 10000 bytes, and a large read still advances only one step.
                        // Without an announced length (-1) nothing is published.
                        if (totalSize > 0 && downloadedSize > notificationSize) {
                            notificationSize += totalSize / 100;
                            // Percent of the announced length, e.g. 512000 of 1024000 bytes gives
                            // 50. Counted in long, so large archives do not overflow.
                            publishProgress((int) ((downloadedSize * 100L) / totalSize));
                        }

                        if (isCancelled()) {
                            // Thrown into the catch below, so a cancelled task stops mid-download
                            // and still reaches the cleanup step.
                            throw new CancelException();
                        }
                    }

                    fileOutput.flush();
                    fileOutput.close();
                    inputStream.close();

                    Log.i(TAG, "downloaded file in " + (System.currentTimeMillis() - timeStamp) + "ms");
                    timeStamp = System.currentTimeMillis();
                    // Switches the bar to indeterminate while unzipping, because extraction
                    // reports no percentage.
                    showNotificationImport();

                    isImporting = true;

                    // A downloaded file that is not a valid zip makes this throw, which is
                    // reported with the unknown error message.
                    ZipFile zipfile = new ZipFile(file);
                    Enumeration e = zipfile.entries();

                    while (e.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) e.nextElement();


                        if (entry.isDirectory()) {
                            // Directory entries only create directories. createDir throws if one
                            // cannot be made, which aborts the whole extraction.
                            createDir(new File(extractPath, entry.getName()));
                            continue;
                        }

                        // Stuff to ignore from osX
                        if (entry.getName().contains("__MACOSX")) {
                            continue;
                        }

                        if (entry.getName().toUpperCase(Locale.US).contains(".DS_STORE")) {
                            continue;
                        }

                        File outputFile = new File(extractPath, entry.getName());
                        // skip entries that would end up outside the extract directory
                        if (!outputFile.getCanonicalPath().startsWith(new File(extractPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // A file's parent may have no directory entry of its own in the archive,
                        // or may come after the file, so it is created here on demand.
                        if (!outputFile.getParentFile().exists()) {
                            createDir(outputFile.getParentFile());
                        }

                        BufferedInputStream in = new BufferedInputStream(zipfile.getInputStream(entry));

                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

                        // Reuses the download buffer and len, since the download loop has already
                        // finished with them.
                        while ((len = in.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }

                        in.close();
                        outputStream.close();
                    }
                    zipfile.close();

                    Log.i(TAG, "unziped file in " + (System.currentTimeMillis() - timeStamp) + "ms");
                    timeStamp = System.currentTimeMillis();

                    // keep the media scanner out of the extracted files
                    File noMedia = new File(extractPath, ".nomedia");
                    // createNewFile returns false without throwing when the marker already exists,
                    // so repeated imports into the same directory are fine.
                    noMedia.createNewFile();

                    DataBaseManager dataBaseManager = new DataBaseManager(getApplicationContext());

                    File json = new File(new File(extractPath), DownloadService.META_DATA_JSON_FILE_NAME);

                    // Reads the meta.json extracted just above; if the archive had none, the
                    // failure is captured by the catch like any other.
                    idStudy = dataBaseManager.addData(json);

                    Log.i(TAG, "imported data in " + (System.currentTimeMillis() - timeStamp) + "ms");


                } else {
                    Log.d(TAG, "HTTP status code " + statusCode);
                    // A 404 becomes FileNotFoundException for the not-found message. Any other
                    // status becomes a ConnectException whose text contains the code, shown with
                    // the connection message.
                    switch (statusCode) {
                        case HttpsURLConnection.HTTP_NOT_FOUND:
                            throw new FileNotFoundException();
                        default:
                            throw new ConnectException(getString(R.string.notification_error_com, statusCode));
                    }
                }

            } catch (Exception e) {
                // Every failure in download, unzip or import lands here, so onPostExecute alone
                // decides which error text to show.
                exception = e;
                Log.e(DownloadService.class.getSimpleName(), e.getMessage(), e);
            }

            // Runs after success and failure alike, unless a newer task has replaced this one and
            // may be using the same files. The zip file and meta.json are only needed for the
            // import, and File.delete returns false rather than throwing when a file is absent.
            if (downloadTask != this) {
                return null;
            }
            try {
                // delete zip file and meta data
                new File(new File(downloadPath), downloadFileName).delete();
                new File(new File(extractPath), META_DATA_JSON_FILE_NAME).delete();
            } catch (Exception e) {
                Log.e(DownloadService.class.getSimpleName(), e.getMessage(), e);
            }
            return null;
        }

        /**
         * Does nothing if the directory exists, and throws IOException when mkdirs fails rather
         * than letting later writes fail.
         */
        private void createDir(File dir) throws IOException {
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new IOException("could not create dir: " + dir.getName());
                }
            }
        }

        /**
         * Called on the main thread instead of onPostExecute once the task is cancelled, so the
         * callback's onImportFinish is not invoked from this path.
         */
        @Override
        protected void onCancelled(Void result) {
            exception = new CancelException();
            // A task replaced by a newer one leaves the state to that task.
            if (downloadTask != this) {
                return;
            }
            isDownloading = false;
            isImporting = false;
            mProgress = 0;
        }

        @Override
        protected void onCancelled() {
            exception = new CancelException();
            if (downloadTask != this) {
                return;
            }
            isDownloading = false;
            isImporting = false;
            mProgress = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            showNotificationProgress(values[0]);
            if (callback != null) {
                callback.onDownloadProgress(values[0]);
            }
            mProgress = values[0];
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (exception != null) {
                // The unknown message is the fallback. ConnectException extends SocketException,
                // so offline, non-404 HTTP statuses and socket errors all share the connection
                // message.
                int message = R.string.notification_error_unknown;
                if (exception instanceof FileNotFoundException) {
                    message = R.string.notification_error_not_found;
                } else if (exception instanceof CancelException) {
                    message = R.string.notification_error_canceld;
                } else if (exception instanceof ConnectException || exception instanceof SocketException) {
                    message = R.string.notification_error_connection;
                } else if (exception instanceof MemoryException) {
                    message = R.string.notification_error_not_enough_memory;
                }
                showNotificationError(getString(message));
            } else {
                if (isCancelled()) {
                    exception = new CancelException();
                } else {
                    showNotificationDone(idStudy);
                }
            }
            // Shared state is reset after both success and error, before the callback runs, so a
            // callback that reads isDownloading sees false.
            isDownloading = false;
            isImporting = false;
            mProgress = 0;
            if (callback != null) {
                callback.onImportFinish(exception, idStudy);
            }
        }

    }

    /**
     * Inner marker types; onPostExecute tells them apart only by instanceof.
     */
    public class CancelException extends Exception {
        private static final long serialVersionUID = 8952834633298640346L;
    }

    public class MemoryException extends Exception {
        private static final long serialVersionUID = 1652431664310789105l;
    }

    /**
     * The ongoing flag keeps the progress notification from being swiped away. Tapping it opens
     * the dashboard, and the custom layout holds a progress bar with a maximum of 100 that starts
     * at 0.
     */
    void initNotificationProgress() {
        notification = new Notification(android.R.drawable.stat_sys_download, getString(R.string.notification_progress), System.currentTimeMillis());

        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download_progress);
        contentView.setProgressBar(R.id.status_progress, 100, 0, false);

        notification.contentView = contentView;

        notification.icon = android.R.drawable.stat_sys_download;
        notification.contentIntent = pendingIntent;
    }

    /**
     * Builds a new notification that replaces the shared field, so a later progress update starts
     * from this finished notification.
     */
    void showNotificationDone(long idStudy) {
        final String text = getResources().getString(R.string.notification_downloaded);
        String title = getResources()
                .getString(R.string.notification_title);

        // The PendingIntent to launch our activity if the user selects this
        // notification
        Intent notificationIntent = new Intent(this, AppEntryActivity.class);
        notificationIntent.putExtra(DashboardActivity.INTENT_EXTRA_STUDY_ID, idStudy);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take the new
        // study id extra instead of keeping an older one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.tickerText = text;
        notification.icon = android.R.drawable.stat_sys_download_done;

        notification.when = System.currentTimeMillis();

        // Set the info for the views that show in the notification panel.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download_done);
        notification = builder.build();
        // Assigning rather than OR-ing clears the ongoing flag, so the notification can be
        // dismissed and disappears when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(STATUS_BAR_NOTIFICATION, notification);
    }

    /**
     * Replaces the shared notification with a dismissible warning whose tap opens the dashboard;
     * the text is the message chosen in onPostExecute.
     */
    void showNotificationError(final String text) {
        String title = getResources().getString(R.string.notification_title);
        notification.tickerText = text;
        notification.icon = android.R.drawable.stat_sys_warning;

        // Set the info for the views that show in the notification panel.
        notification.when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(this, DashboardActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.stat_sys_warning);
        notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(STATUS_BAR_NOTIFICATION, notification);
    }

    void showNotificationImport() {
        // The indeterminate flag makes the bar animate during the unzip and import, and the 100
        // passed as progress is ignored.
        notification.contentView.setProgressBar(R.id.status_progress, 100, 100, true);
        notification.icon = android.R.drawable.stat_sys_download;
        mNotificationManager.notify(STATUS_BAR_NOTIFICATION, notification);
    }

    void showNotificationProgress(int progress) {

        // Covers a task started without onStartCommand having built the notification, or one that
        // still holds null.
        if (notification == null) {
            initNotificationProgress();
        }

        // The progress notification is reposted with the new value each time the download loop
        // publishes.
        notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
        notification.icon = android.R.drawable.stat_sys_download;
        mNotificationManager.notify(STATUS_BAR_NOTIFICATION, notification);
    }

    /**
     * Static, so the callback is shared by every DownloadService object, including a bare one from
     * getInstance, and outlives the service until it is set to null.
     */
    private static Callback callback;

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        DownloadService.callback = callback;
    }

    public boolean isImporting() {
        return isImporting;
    }

    /**
     * Written on the main thread by onProgressUpdate and reset to 0 when a task finishes or the
     * current task is cancelled.
     */
    int mProgress = 0;

    public int getProgress() {
        return mProgress;
    }

}
