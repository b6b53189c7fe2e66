package de.prilevex.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.prilevex.App;

import java.lang.ref.WeakReference;

/**
 * Shows local picture files in ImageViews. A file is decoded off the main thread, sampled down to
 * the given size, and kept in a memory cache; the loading placeholder shows meanwhile and the error
 * placeholder when the file cannot be decoded.
 */
public class ImageLoader {

	private Bitmap loading;
	private Bitmap error;
	private final App.BitmapLruCache cache = new App.BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

	public void setLoading(Bitmap loading) {
		this.loading = loading;
	}

	public void setError(Bitmap error) {
		this.error = error;
	}

	public void clearCache() {
		cache.evictAll();
	}

	/**
	 * @param maxSize longest side the picture is sampled down to; 0 keeps it as it is
	 */
	public void load(String path, ImageView imageView, int maxSize) {
		String key = path + "@" + maxSize;
		Bitmap cached = cache.get(key);
		imageView.setTag(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(loading);
		new LoadTask(imageView, key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, String.valueOf(maxSize));
	}

	/**
	 * Power of two that brings the longest side of the picture down to maxSize or below.
	 */
	static int sampleSize(int width, int height, int maxSize) {
		int sample = 1;
		while (maxSize > 0 && Math.max(width, height) / sample > maxSize) {
			sample *= 2;
		}
		return sample;
	}

	static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	class LoadTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageView;
		private final String key;

		LoadTask(ImageView imageView, String key) {
			this.imageView = new WeakReference<ImageView>(imageView);
			this.key = key;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = decode(params[0], Integer.parseInt(params[1]));
			if (bitmap != null) {
				cache.put(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView view = imageView.get();
			// the view may have been given another picture meanwhile
			if (view != null && key.equals(view.getTag())) {
				view.setImageBitmap(bitmap != null ? bitmap : error);
			}
		}
	}
}
