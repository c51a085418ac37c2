package com.talvivel.android.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.talvivel.android.Constants;
import com.talvivel.android.Constants.LOG_LEVEL;
import com.talvivel.android.TalvivelService;

import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews off the main thread, through a memory cache kept across
 * configuration changes. Subclasses make the bitmap in processBitmap.
 */
public abstract class ImageLoader {

	private static final String CACHE_FRAGMENT_TAG = "TalvivelImageCache";

	private final int _imageSize;
	private int _loadingImage;
	private LruCache<String, Bitmap> _memoryCache;
	private boolean _pauseWork = false;
	private final Object _pauseWorkLock = new Object();

	public ImageLoader(Context context, int imageSize) {
		_imageSize = imageSize;
	}

	public int getImageSize() {
		return _imageSize;
	}

	/**
	 * Makes the bitmap for the data given to loadImage; runs on a worker thread.
	 *
	 * @return the bitmap, or null to keep the loading image
	 */
	protected abstract Bitmap processBitmap(Object data);

	public void setLoadingImage(int resId) {
		_loadingImage = resId;
	}

	/**
	 * Adds a memory cache of the given share of the VM's memory, held by a retained fragment.
	 */
	public void addImageCache(FragmentManager fragmentManager, float memCacheSizePercent) {
		RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(CACHE_FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fragmentManager.beginTransaction().add(fragment, CACHE_FRAGMENT_TAG).commitAllowingStateLoss();
		}
		if (fragment._cache == null) {
			int cacheSize = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
			if (Constants.TALVIVEL_LOG_IMAGE_CACHE) {
				TalvivelService.log(LOG_LEVEL.DEBUG, "ImageLoader - memory cache of " + cacheSize + " KB");
			}
			fragment._cache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		_memoryCache = fragment._cache;
	}

	/**
	 * While paused (e.g. during a fling) no new bitmaps are made.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (_pauseWorkLock) {
			_pauseWork = pauseWork;
			if (!_pauseWork) {
				_pauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Shows the cached bitmap for data, or the loading image while the bitmap is made. Null data
	 * shows the loading image only.
	 */
	public void loadImage(Object data, ImageView imageView) {
		Object previous = imageView.getTag();
		if (previous instanceof BitmapWorkerTask) {
			((BitmapWorkerTask) previous).cancel(true);
		}
		imageView.setTag(null);

		Bitmap bitmap = (data == null || _memoryCache == null) ? null : _memoryCache.get(String.valueOf(data));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(_loadingImage);
		if (data != null) {
			BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
			imageView.setTag(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Decodes an image scaled down by a power of two to at least the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final Object _data;
		private final WeakReference<ImageView> _imageViewReference;

		BitmapWorkerTask(Object data, ImageView imageView) {
			_data = data;
			_imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			synchronized (_pauseWorkLock) {
				while (_pauseWork && !isCancelled()) {
					try {
						_pauseWorkLock.wait();
					} catch (InterruptedException e) { }
				}
			}
			if (Constants.TALVIVEL_LOG_IMAGE_LOADER) {
				TalvivelService.log(LOG_LEVEL.DEBUG, "ImageLoader - processing " + _data);
			}
			Bitmap bitmap = null;
			if (!isCancelled() && getAttachedImageView() != null) {
				bitmap = processBitmap(_data);
			}
			if (bitmap != null && _memoryCache != null) {
				_memoryCache.put(String.valueOf(_data), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = getAttachedImageView();
			if (imageView != null) {
				imageView.setTag(null);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		private ImageView getAttachedImageView() {
			ImageView imageView = _imageViewReference.get();
			return imageView != null && imageView.getTag() == this ? imageView : null;
		}
	}

	/**
	 * Keeps the memory cache while the activity is recreated.
	 */
	public static class RetainFragment extends Fragment {
		LruCache<String, Bitmap> _cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
