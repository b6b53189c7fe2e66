/*
 * Lets the user type, pick or scan an image code, check it, and then download and import the
 * matching image bundle through DownloadService. A valid code is ten letters or digits that have
 * not been imported yet. Its MD5 hex names both the downloaded zip in App.pathTemp and the
 * extraction folder under App.pathImages, and that folder is also how an earlier import is
 * detected. The activity binds to the service to receive progress and the import result, while
 * show switches between the input, starting, downloading and importing panels.
 */
package de.prilevex.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import de.prilevex.App;
import de.prilevex.R;
import de.prilevex.helper.Environment;
import de.prilevex.helper.IntentHelper;
import de.prilevex.service.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * Imports image data by entering an image code. Usage is deprecated.
 *
 */
@Deprecated
public class AddActivity extends ActionBarActivity implements DownloadService.Callback {

	/**
	 * Base address of the bundle service; startDownload passes it through Environment.server and
	 * then appends the code hash and the installation id.
	 */
	static final String URL = "https://www.prilevex.de/API/getRMZBundle/";
	static final String EXTENSION = ".zip";
	boolean isActionScanEnabled = false;
	private static final int REQUEST_CODE_SCAN = 0;
	/**
	 * Panel ids passed to show, which makes exactly the matching panel visible.
	 */
	static final int VIEW_INTERACTION = 0;
	static final int VIEW_DOWNLOADING = 1;
	static final int VIEW_IMPORT = 2;
	private static final int VIEW_START_DOWNLOADING = 3;

	View interaction;
	View downloading;
	View startdownloading;
	View importing;
	EditText editText;
	ProgressBar progressBar;
	/**
	 * Min and max are equal, so a code must have exactly ten characters.
	 */
	private static final int IMAGE_CODE_MIN_LENGTH = 10;
	private static final int IMAGE_CODE_MAX_LENGTH = 10;

	private DownloadService mBoundService;

	public static final int DIALOG_SECURITY_WARING = 2;
	private static final int DIALOG_WIFI = 1;
	private static final int DIALOG_EXAMPLE_CODES = 3;

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
	 * charset, or an empty string if MD5 is unavailable. The mask maps signed bytes to 0 to 255,
	 * so -1 becomes ff, and the padding keeps every byte at two digits, so 10 becomes 0a.
	 */
	public static final String md5(final String toEncrypt) {
		String hash = "";
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(bytes[i] & 0xFF);
				while (hex.length() < 2)
					hex = "0" + hex; // pad with leading zero if needed
				sb.append(hex);
			}
			hash = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);

		// toolbar
		final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		// Remove ActionBar Shadow
		getSupportActionBar().setElevation(0);

		// Display Up btn
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// set custom up icon
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_w);

		doBindService();

		interaction = findViewById(R.id.interaction);
		downloading = findViewById(R.id.downloading);
		startdownloading = findViewById(R.id.startdownloading);
		importing = findViewById(R.id.importing);
		editText = (EditText) findViewById(R.id.editText1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		editText.setFilters(new InputFilter[] { inputFilterLetterOrDigit });
		// The keyboard's done action validates the code; returning false leaves the default
		// handling of the action in place.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					startCheck();
				}
				return false;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Rejects a whole insertion if any character in it is not a letter or digit, so pasting AB-12
	 * inserts nothing. Returning null keeps the input unchanged.
	 */
	private InputFilter inputFilterLetterOrDigit = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
				int dend) {
			for (int i = start; i < end; i++) {
				if (!Character.isLetterOrDigit(source.charAt(i))) {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * Flow: startCheck opens the security dialog. Its yes button downloads at once when
	 * Environment.isNetworkConnection is true and otherwise opens the wifi dialog, whose yes
	 * button downloads anyway. Both no buttons only close the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case DIALOG_WIFI:
			AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(AddActivity.this)
					.setMessage(R.string.dialog_wifi_message) //
					.setTitle(R.string.dialog_wifi_title) //
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							startDownload();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			dialog = builder.create();
			break;
		case DIALOG_SECURITY_WARING:
			AlertDialogWrapper.Builder builderSecurity = new AlertDialogWrapper.Builder(AddActivity.this)
					.setMessage(R.string.dialog_security_message) //
					.setTitle(R.string.dialog_security_title) //
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (Environment.isNetworkConnection(getApplicationContext())) {
								startDownload();
							} else {
								showDialog(DIALOG_WIFI);
							}
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
			dialog = builderSecurity.create();
			break;
		case DIALOG_EXAMPLE_CODES:
			AlertDialogWrapper.Builder builderCodes = new AlertDialogWrapper.Builder(this);
			builderCodes.setTitle(getString(R.string.dialog_example_codes_title));
			// Item positions index both arrays, so example_codes_names and example_codes_values
			// must stay in the same order and length. The chosen code is written to the field and
			// checked as if it had been typed.
			builderCodes.setItems(R.array.example_codes_names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] codes = getResources().getStringArray(R.array.example_codes_values);
					editText.setText(codes[which]);
					startCheck();
				}
			});
			dialog = builderCodes.create();
			break;
		default:
			break;
		}

		// Touching outside the dialog cancels it, which has the same effect as no, because both no
		// handlers do nothing.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Shows the starting panel, then asks DownloadService to fetch the bundle for the code's hash.
	 * Example: for hash h, the request goes to the server URL plus h/ plus App.id, the file is
	 * saved as h.zip in App.pathTemp, and it is extracted to App.pathImages/h, the folder
	 * isImageCodeDataImported checks.
	 */
	private void startDownload() {
		show(VIEW_START_DOWNLOADING);
		final String url = Environment.server(URL);
		final String md5 = md5(editText.getText().toString());
		final String filename = md5 + EXTENSION;
		final Intent intent = new Intent(getApplicationContext(), DownloadService.class);
		intent.setAction(DownloadService.INTENT_ACTION_DOWNLOAD);

		final String urlMD5 = url + md5 + "/" + App.id(getApplicationContext());

		intent.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_URL, urlMD5);
		intent.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_FILENAME, filename);
		intent.putExtra(DownloadService.INTENT_EXTRA_DOWNLOAD_PATH, App.pathTemp);
		intent.putExtra(DownloadService.INTENT_EXTRA_EXTRACT_PATH, App.pathImages + "/" + md5);

		startService(intent);
	}

	/**
	 * isValidQuery has already explained an invalid code with a toast, so the shake only marks the
	 * field.
	 */
	private void startCheck() {
		String query = editText.getText().toString();
		if (isValidQuery(query)) {
			showDialog(DIALOG_SECURITY_WARING);
		} else {
			// trigger the animation
			Animation btnShake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
			editText.startAnimation(btnShake);
		}
	}

	/**
	 * Records that a bind was requested, so doUnbindService unbinds at most once.
	 */
	private boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		// Registers this activity for callbacks and restores the panel from the service's state,
		// checking import before download. Reopening the screen during a transfer therefore shows
		// its progress instead of the input.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((DownloadService.LocalBinder) service).getService();
			mBoundService.setCallback(AddActivity.this);
			if (mBoundService.isImporting()) {
				show(VIEW_IMPORT);
			} else if (mBoundService.isDownloading()) {
				show(VIEW_DOWNLOADING);
				progressBar.setProgress(mBoundService.getProgress());
			} else {
				show(VIEW_INTERACTION);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	/**
	 * BIND_AUTO_CREATE creates the service if needed; callbacks only arrive after
	 * onServiceConnected has run.
	 */
	void doBindService() {
		bindService(new Intent(this, DownloadService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		// Unbinds whenever a bind was requested. The callback is cleared first, if the service is
		// connected, so the service stops reporting to this activity.
		if (mIsBound) {
			if (mBoundService != null)
				mBoundService.setCallback(null);
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService();
	}

	/**
	 * Sends a STOP intent to the service and returns to the input panel at once, without waiting
	 * for the service to react.
	 */
	public void onClickCancel(View v) {
		Intent intent = new Intent(getApplicationContext(), DownloadService.class);
		intent.setAction(DownloadService.INTENT_ACTION_STOP);
		startService(intent);
		show(VIEW_INTERACTION);
	}

	/**
	 * Returns true only for a code of exactly ten characters whose import folder is missing or
	 * empty; otherwise it shows a toast and returns false. A nine-character code reports too short
	 * and an eleven-character one too long, both wrapped in the length message.
	 */
	private boolean isValidQuery(String query) {
		String value;
		int length = query.length();
		boolean isValid = false;
		boolean isImported = false;
		if (length < IMAGE_CODE_MIN_LENGTH || length > IMAGE_CODE_MAX_LENGTH) {
			int errorCode = R.string.image_code_error_to_short;
			if (length > IMAGE_CODE_MAX_LENGTH) {
				errorCode = R.string.image_code_error_to_long;
			}
			value = getString(errorCode);
			Toast.makeText(getApplicationContext(), getString(R.string.image_code_error_length, value), Toast.LENGTH_SHORT)
					.show();
		} else {
			isImported = isImageCodeDataImported();

			if (isImported) {
				Toast.makeText(getApplicationContext(), R.string.image_code_error_imported, Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * Hashes the current field text the same way startDownload does. A folder that exists but
	 * holds no files counts as not imported, so the code can be tried again.
	 */
	private boolean isImageCodeDataImported() {
		String md5 = md5(editText.getText().toString());
		File folder = new File(App.pathImages + "/" + md5);
		boolean isImported = (folder.exists() && folder.isDirectory() && folder.listFiles().length > 0);
		return isImported;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scanned QR code replaces the field text and goes through the same check as typed
		// input.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			editText.setText(intent.getStringExtra(AddScanActivity.RESULT_QR_CODE));
			startCheck();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		switch (item.getItemId()) {
		
		case android.R.id.home:
			hideKeyboard();
			startActivity(IntentHelper.getHomeIntent(this));
			isHandled = true;
			break;
			
		case R.id.menu_examples:
			showDialog(DIALOG_EXAMPLE_CODES);
			isHandled = true;
			break;
			
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Progress 100 marks the end of the download and switches to the import panel; any other value
	 * shows the downloading panel.
	 */
	@Override
	public void onDownloadProgress(int progress) {
		progressBar.setProgress(progress);

		if (progress == 100) {
			show(VIEW_IMPORT);
		} else {
			show(VIEW_DOWNLOADING);
		}
	}

	private boolean isInForground;

	/**
	 * Only reacts while resumed, as tracked by isInForground; when paused it just resets to the
	 * input panel. Errors are mapped by exception type, the first match wins, and any other type
	 * gets the generic message. On success, the study id goes to AppEntryActivity, this screen
	 * finishes, and the service's status bar notification is removed.
	 */
	@Override
	public void onImportFinish(Exception exception, long idStudy) {
		if (isInForground) {
			if (exception != null) {
				int errorCode = R.string.notification_error_unknown;
				if (exception instanceof FileNotFoundException) {
					errorCode = R.string.notification_error_not_found;
				} else if (exception instanceof DownloadService.CancelException) {
					errorCode = R.string.notification_error_canceld;
				} else if (exception instanceof ConnectException || exception instanceof SocketException) {
					errorCode = R.string.notification_error_connection;
				} else if (exception instanceof DownloadService.MemoryException) {
					errorCode = R.string.notification_error_not_enough_memory;
				}

				Toast.makeText(getApplicationContext(), errorCode, Toast.LENGTH_LONG).show();
				show(VIEW_INTERACTION);
			} else {
				Intent intent = IntentHelper.getIntent(AddActivity.this, AppEntryActivity.class);
				intent.putExtra(DashboardActivity.INTENT_EXTRA_STUDY_ID, idStudy);
				startActivity(intent);
				finish();
				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(DownloadService.STATUS_BAR_NOTIFICATION);
			}
		} else {
			show(VIEW_INTERACTION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInForground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInForground = false;
	}

	/**
	 * Every call hides all panels but the chosen one and then asks for the options menu to be
	 * rebuilt after isActionScanEnabled is set. Only the input panel enables and focuses the
	 * field.
	 */
	private void show(int value) {
		hideKeyboard();
		switch (value) {
		case VIEW_INTERACTION:
			editText.setEnabled(true);
			editText.requestFocus();
			isActionScanEnabled = true;
			break;

		case VIEW_DOWNLOADING:
			isActionScanEnabled = false;
			hideKeyboard();
			break;

		case VIEW_IMPORT:
			isActionScanEnabled = false;
			hideKeyboard();
			break;

		case VIEW_START_DOWNLOADING:
			isActionScanEnabled = false;
			hideKeyboard();
			break;
		default:
			break;
		}
		supportInvalidateOptionsMenu();
		interaction.setVisibility(value == VIEW_INTERACTION ? View.VISIBLE : View.GONE);
		downloading.setVisibility(value == VIEW_DOWNLOADING ? View.VISIBLE : View.GONE);
		importing.setVisibility(value == VIEW_IMPORT ? View.VISIBLE : View.GONE);
		startdownloading.setVisibility(value == VIEW_START_DOWNLOADING ? View.VISIBLE : View.GONE);
	}

	void hideKeyboard() {
		// intentionally does nothing
	}

}
