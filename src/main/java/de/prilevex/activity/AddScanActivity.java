/*
 * Lets the user get an image code by scanning a barcode, picking an example, or typing it, then
 * starts a download of the matching bundle. Each path stores the code in mCode and calls
 * startCheck. startCheck rejects codes that are not exactly 10 characters or whose data is already
 * imported. Scanned and typed codes must then pass a security confirmation, while example codes
 * skip it. checkDownload either starts DownloadService directly or first asks in a dialog when no
 * network connection is reported. A declined dialog or a rejected code restarts scanning after
 * 1500 ms, and a started download finishes the activity.
 */
package de.prilevex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.zxing.Result;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.helper.Environment;
import de.prilevex.service.DownloadService;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import zxing.library.DecodeCallback;
import zxing.library.ZXingFragment;

public class AddScanActivity extends AppCompatActivity {

    public static final String RESULT_QR_CODE = "qr-code";

    /**
     * Minimum and maximum are equal, so isValidQuery accepts only codes exactly 10 characters
     * long. For example, a 9-character code gets the too-short toast and an 11-character code the
     * too-long one.
     */
    private static final int IMAGE_CODE_MAX_LENGTH = 10;
    private static final int IMAGE_CODE_MIN_LENGTH = 10;

    public static final int DIALOG_SECURITY_WARING = 2;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog, so each must be distinct.
     */
    private static final int DIALOG_WIFI 			= 1;
    private static final int DIALOG_EXAMPLE_CODES 	= 3;
    private static final int DIALOG_CODE 			= 4;

    /**
     * Appended to the 32-character MD5 hex of the code to name the downloaded archive.
     */
    static final String EXTENSION 	= ".zip";
    /**
     * Base endpoint that is passed through Environment.server before the hash and App.id are
     * appended in startDownload.
     */
    static final String URL			= "https://www.scanbundles.example/API/getRMZBundle/";

    static final int VIEW_INTERACTION	= 0;
    static final int VIEW_DOWNLOADING	= 1;
    static final int VIEW_IMPORT		= 2;

    private static final int VIEW_START_DOWNLOADING		= 3;

    /**
     * Scanner fragment from the layout. Its callback fills mCode, and every declined or rejected
     * path calls restartScanningIn(1500) on it.
     */
    private ZXingFragment	mZXingFragment;


    /**
     * Code currently being checked. The scanner callback, dialogs, startCheck,
     * isImageCodeDataImported and startDownload all read or write it, each seeing the latest value
     * at the moment it runs.
     */
    private String			mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_scan);
        // Must follow setContentView so the injector can find the examples and keyboard views in
        // the inflated layout.
        ButterKnife.inject(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above has installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_w);
        getSupportActionBar().setElevation(0);


        // Must run after setContentView, because the scanner fragment is inflated with the layout.
        mZXingFragment = (ZXingFragment) getSupportFragmentManager().findFragmentById(R.id.scanner);
        mZXingFragment.setDecodeCallback(new DecodeCallback() {

            @Override
            public void handleBarcode(Result result, Bitmap barcode, float scaleFactor) {
                // Scanned codes take the non-test path, so they go through the security
                // confirmation before any download.
                mCode = result.getText();
                startCheck(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to handled, and only unrecognised items take the superclass result.
        boolean result = true;

        switch (item.getItemId()) {

            case R.id.menu_code:
                break;

            case R.id.menu_examples: {
                break;
            }

            case android.R.id.home:
                // Up navigation goes to the declared parent activity instead of only finishing
                // this one.
                NavUtils.navigateUpFromSameTask(this);
            break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @OnClick(R.id.examples)
    void examples() {
        // showDialog builds the dialog once through onCreateDialog and reuses that instance on
        // later calls.
        showDialog(DIALOG_EXAMPLE_CODES);
    }

    @OnClick(R.id.keyboard)
    void keyboard() {
        // Manual entry opens AddActivity, and this activity stays on the back stack below it.
        startActivity(new Intent(this, AddActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    protected Dialog onCreateDialog(int iId) {
        // Starts from the superclass result, so an id not handled below keeps whatever the
        // superclass returns.
        Dialog	iDialog = super.onCreateDialog(iId);

        switch(iId) {
            case DIALOG_WIFI:
                // Shown when no network connection is reported. Yes downloads anyway, and No
                // resumes scanning after 1500 ms.
                iDialog = new AlertDialogWrapper.Builder(this)
                        .setMessage(R.string.dialog_wifi_message)
                        .setTitle(R.string.dialog_wifi_title)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                startDownload();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mZXingFragment.restartScanningIn(1500);
                            }
                        })
                        .create();

                break;

            case DIALOG_SECURITY_WARING:
                // Confirmation before using a scanned or typed code. Yes continues to the network
                // check in checkDownload.
                iDialog = new AlertDialogWrapper.Builder(this)
                        .setMessage(R.string.dialog_security_message)
                        .setTitle(R.string.dialog_security_title)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                checkDownload();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mZXingFragment.restartScanningIn(1500);
                            }
                        })
                        .create();

                break;

            case DIALOG_EXAMPLE_CODES:

                // Names and values come from two parallel arrays, and the tapped index selects the
                // value. Both arrays must therefore keep the same length and order.
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(this);
                builder.setTitle(getString(R.string.dialog_example_codes_title));
                builder.setItems(R.array.example_codes_names, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Resources res = getResources();
                        String[] codes = res.getStringArray(R.array.example_codes_values);
                        mCode = codes[which];
                        // test=true skips the security dialog for the bundled example codes.
                        startCheck(true);
                    }
                });

                iDialog = builder.create();
                break;

            case DIALOG_CODE:
                builder = new AlertDialogWrapper.Builder(this);
                builder.setTitle(getString(R.string.dialog_code_title));

                View v = getLayoutInflater().inflate(R.layout.dialog_edit, null);
                final EditText editText = (EditText) v.findViewById(R.id.editText1);
                editText.setHint(R.string.add_hint);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // && binds tighter than ||, so this fires either on a hardware Enter key
                        // event or on the keyboard's Done action.
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                || actionId == EditorInfo.IME_ACTION_DONE) {

                            mCode = editText.getText().toString();
                            startCheck(false);
                            // dismissDialog keeps the managed dialog for reuse, and the dismiss
                            // listener then hides the keyboard.
                            dismissDialog(DIALOG_CODE);
                        }

                        // Returning false leaves the editor's default handling of the action in
                        // place.
                        return false;
                    }
                });

                builder.setView(v);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCode = editText.getText().toString();
                        startCheck(false);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, whether by OK, Enter, Cancel or an outside
                        // touch, so the soft keyboard never outlives the dialog.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    }
                });

                iDialog = builder.create();

                break;
        }

        // Applies to every dialog built here, so an outside touch cancels it.
        iDialog.setCanceledOnTouchOutside(true);
        if (iId == DIALOG_WIFI || iId == DIALOG_SECURITY_WARING) {
            iDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Touching outside or back declines like the no button, so scanning resumes.
                    mZXingFragment.restartScanningIn(1500);
                }
            });
        }

        return iDialog;
    }

    /**
     * Second stage after validation. It downloads at once when Environment reports a connection,
     * and otherwise asks first through DIALOG_WIFI.
     */
    private void checkDownload() {

        if (Environment.isNetworkConnection(getApplicationContext())) {
            startDownload();
        }
        else {
            showDialog(DIALOG_WIFI);
        }
    }

    private void startDownload() {

        // One hash names the archive, the URL path segment and the extraction folder. That folder
        // is the same one isImageCodeDataImported later checks.
        final String imageCode	= md5(mCode);
        final String fileName	= imageCode + EXTENSION;


        final Intent i = new Intent(getApplicationContext(), DownloadService.class);
        i.setAction(DownloadService.INTENT_ACTION_DOWNLOAD);

        // The resulting URL has the form server base + hash + "/" + App.id value.
        final StringBuffer sb = new StringBuffer();
        sb.append(Environment.server(URL));
        sb.append(imageCode);
        sb.append("/");
        sb.append(App.id(getApplicationContext()));

        i.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, sb.toString());
        i.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_FILENAME, fileName);
        i.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_PATH, App.pathTemp);
        i.putExtra(DownloadService.INTENT_EXTRA_EXTRACT_PATH, App.pathImages + "/" + imageCode);

        // The service carries on with the download on its own, so the activity can finish right
        // after handing it the intent.
        startService(i);

        finish();
    }

    /**
     * test is true only for example codes. Valid test codes skip the security dialog, while other
     * valid codes need it. Invalid codes only resume scanning after 1500 ms, because isValidQuery
     * has already shown a toast.
     */
    private void startCheck(boolean test) {

        final String source = mCode;
        final boolean valid = isValidQuery(source);

        if (valid && test) {
            checkDownload();
        } else if (valid) {
            showDialog(DIALOG_SECURITY_WARING);
        } else {
            mZXingFragment.restartScanningIn(1500);
        }
    }


    /**
     * Returns the MD5 digest as lowercase hex, two digits per byte, giving 32 characters. Returns
     * an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros, so byte 0x0A gives "a". Padding turns it into
                // "0a" so every byte adds exactly two characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Checks length first, then prior import, showing a toast that explains any rejection. Returns
     * true only when neither check fails.
     */
    private boolean isValidQuery(String query) {

        boolean result = false;
        int length = query.length();

        if (length < IMAGE_CODE_MIN_LENGTH || length > IMAGE_CODE_MAX_LENGTH) {
            // Picks the too-long or too-short text and inserts it into the shared length-error
            // message.
            final int msg = length > IMAGE_CODE_MAX_LENGTH ? R.string.image_code_error_to_long
                    : R.string.image_code_error_to_short;
            Toast.makeText(getApplicationContext(), getString(R.string.image_code_error_length, getString(msg)), Toast.LENGTH_SHORT).show();

        } else if (isImageCodeDataImported()) {
            Toast.makeText(getApplicationContext(), R.string.image_code_error_imported, Toast.LENGTH_SHORT).show();

        } else {
            result = true;
        }

        return result;
    }

    /**
     * Counts a code as imported only when its hash folder exists, is a directory and holds at
     * least one entry. An empty folder lets the download go ahead.
     */
    private boolean isImageCodeDataImported() {
        final String currentCode = md5(mCode);
        final File currentFile = new File(App.pathImages + "/" + currentCode);
        // The isDirectory check must come before listFiles, because listFiles returns null for a
        // path that is not a directory.
        return currentFile.exists() && currentFile.isDirectory() && currentFile.listFiles().length > 0;
    }
}
