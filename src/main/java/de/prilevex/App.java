/*
 * Sets up process-wide state when the application starts and exposes it through static members.
 * onCreate registers with Parse push and subscribes RMZ builds to a newsletter channel. It then
 * picks internal or external folders for images and temp files, builds the loading and error
 * placeholder bitmaps, hands them to the two shared ImageLoader instances, and finally creates the
 * shared Volley queue and image loader. Screens read pathImages, pathTemp, getRequestQueue and
 * getImageLoader afterwards, so they rely on onCreate having run. id returns one random identifier
 * per installation, cached in memory and persisted in shared preferences.
 */
package de.prilevex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.PushService;

import de.prilevex.activity.DashboardActivity;
import de.prilevex.database.DataBaseManager;
import de.prilevex.service.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class App extends MultiDexApplication {

	public static int TAB_ID = 666;
	public static int TAB_CONTACT = 2;
	public static final long RMZ_ID = 235;
	// key of the generated unique installation id
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

	public static final int TAB_0 = 0;
	public static String EXTERNAL_PATH_IMAGES;
	public static String EXTERNAL_PATH_TEMP;
	public static String pathImages;
	public static String pathTemp;
	public static final ImageLoader imageThumbnail = new ImageLoader();
	public static final ImageLoader image = new ImageLoader();
	private Bitmap loading;
	private Bitmap error;
	private static com.android.volley.toolbox.ImageLoader mImageLoader;
	private static RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();

		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// Only builds whose application id starts with "de.prilevex.rmz" join the channel. The
		// channel name is "newsletter" plus RMZ_ID, which gives "newsletter235".
		if (BuildConfig.APPLICATION_ID.startsWith("de.prilevex.rmz")) {
			ParsePush.subscribeInBackground("newsletter" + App.RMZ_ID);
			Log.i("Parse", "registered to RMZ channel");
		}
		PushService.setDefaultPushCallback(this, DashboardActivity.class);
			
		// The internal app folders are the defaults and stay in use unless external storage is
		// reported as mounted for writing below.
		pathImages = "/data/data/" + getPackageName() + "/files/img";
		pathTemp = "/data/data/" + getPackageName() + "/files/tmp";
		EXTERNAL_PATH_IMAGES = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ getPackageName() + "/files/img";
		EXTERNAL_PATH_TEMP = Environment.getExternalStorageDirectory().getPath() + "/Android/data/"
				+ getPackageName() + "/files/tmp";

		// Only MEDIA_MOUNTED switches to the external paths. Read-only, removed or any other state
		// keeps the internal folders, which matters because downloads and imports write into these
		// folders.
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			// We can read and write the media
			pathImages = EXTERNAL_PATH_IMAGES;
			pathTemp = EXTERNAL_PATH_TEMP;
		} else if (state.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// We can only read the media
		}

		// The placeholders must exist before initImageDownloader and initImageThumbnailDownloader
		// run, because both pass these bitmaps on to the shared loaders.
		loading = getPlaceHolder();
		putOverlay(loading, BitmapFactory.decodeResource(getResources(), R.drawable.loading));
		error = getPlaceHolder();
		putOverlay(error, BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_report_image));
		initImageDownloader();
		initImageThumbnailDownloader();

		DataBaseManager dbm = new DataBaseManager(this);
		dbm.radomizeCoverImage();

		// Created last, so getImageLoader and getRequestQueue return null until onCreate has
		// finished. The screens share this one queue and its threads.
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new com.android.volley.toolbox.ImageLoader(mRequestQueue,
				new DiskBitmapCache(getCacheDir()));
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static com.android.volley.toolbox.ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Volley image cache backed by the disk cache in the app cache directory. Bitmaps go in as PNG
	 * bytes and come back decoded, so each hit costs a full decode.
	 */
	public class DiskBitmapCache extends DiskBasedCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

		public DiskBitmapCache(File rootDirectory, int maxCacheSizeInBytes) {
			super(rootDirectory, maxCacheSizeInBytes);
		}

		public DiskBitmapCache(File cacheDir) {
			super(cacheDir);
		}

		@Override
		public Bitmap getBitmap(String url) {

			// A miss returns null, which makes the Volley image loader fetch the image instead of
			// using the cache.
			Cache.Entry e = get(url);
			return e == null ? null : BitmapFactory.decodeByteArray(e.data, 0, e.data.length);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {

			Cache.Entry e = new Cache.Entry();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Stored as PNG, so getBitmap can decode it with its size and config.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);
			e.data = buffer.toByteArray();
			this.put(url, e);

		}

	}

	/**
	 * In-memory alternative to DiskBitmapCache. Both the capacity and each entry's size are
	 * counted in kilobytes, matching sizeOf.
	 */
	public static class BitmapLruCache extends LruCache<String, Bitmap> implements
			com.android.volley.toolbox.ImageLoader.ImageCache {

		public BitmapLruCache() {
			this(getDefaultLruCacheSize());
		}

		public BitmapLruCache(int sizeInKiloBytes) {
			super(sizeInKiloBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024 = 39 KB.
			// Bitmaps under 1 KB count as 0.
			return value.getRowBytes() * value.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}

		// Returns a quarter of the maximum heap size, in kilobytes.
		public static int getDefaultLruCacheSize() {
			// Example: a 64 MB heap gives 65536 KB and a cache of 16384 KB.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 4;

			return cacheSize;
		}
	}

	/**
	 * Both loaders receive the same two placeholder bitmap objects, so drawing onto one of them
	 * later changes it for both loaders.
	 */
	void initImageDownloader() {
		image.setLoading(loading);
		image.setError(error);
	}

	void initImageThumbnailDownloader() {
		imageThumbnail.setLoading(loading);
		imageThumbnail.setError(error);
	}

	/**
	 * Draws overlay centred on target, changing target in place. The halves are integer divisions
	 * done before conversion to float; for a 1x1 target and a 48x48 overlay, left and top are 0 -
	 * 24 = -24.
	 */
	void putOverlay(Bitmap target, Bitmap overlay) {
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		float left = target.getWidth() / 2 - overlay.getWidth() / 2;
		float top = target.getHeight() / 2 - overlay.getHeight() / 2;
		canvas.drawBitmap(overlay, left, top, paint);
	}

	/**
	 * createBitmap with a config returns a mutable, fully transparent bitmap, which putOverlay
	 * needs in order to wrap it in a Canvas.
	 */
	Bitmap getPlaceHolder() {
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}

	private static String uniqueID = null;

	/**
	 * Synchronized so that concurrent first calls create and store only one id. The first call
	 * reads the preference file named PREF_UNIQUE_ID; if no id is stored, it generates a random
	 * UUID and commits it synchronously. Every later call in the process returns the cached value
	 * without touching storage.
	 */
	public synchronized static String id(Context context) {
		if (uniqueID == null) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
			uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
			if (uniqueID == null) {
				uniqueID = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_UNIQUE_ID, uniqueID);
				editor.commit();
			}
		}
		return uniqueID;
	}

}
