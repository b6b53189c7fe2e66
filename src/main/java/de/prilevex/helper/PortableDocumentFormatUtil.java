/*
 * Downloads a PDF on a background AsyncTask, then on the main thread opens the saved file with an
 * ACTION_VIEW intent of type application/pdf, or shows the pdf_error toast on failure. The file is
 * named after the URL's last path segment plus ".pdf", so downloading the same URL again
 * overwrites the earlier file.
 */
package de.prilevex.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import de.prilevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a PDF into the app's files and opens it in a PDF viewer.
 */
public class PortableDocumentFormatUtil {

    private final Context context;

    public PortableDocumentFormatUtil(Context context) {
        this.context = context;
    }

    public void openPdf(String url) {
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                    // 15 seconds to connect and 30 seconds between reads; a timeout throws, ends
                    // up in the catch, and yields null.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    // Any status other than 200 yields null and so the error toast.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    // the app's external files, which the viewer app can read
                    File file = new File(context.getExternalFilesDir(null), Uri.parse(params[0]).getLastPathSegment() + ".pdf");
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int len;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    return file;
                } catch (Exception e) {
                    // Every exception, from a malformed URL to a failed write, ends up as null
                    // here and so as the error toast.
                    Log.e(PortableDocumentFormatUtil.class.getSimpleName(), "newsletter download failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(context, R.string.pdf_error, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                context.startActivity(intent);
            }
        }.execute(url);
    }
}
