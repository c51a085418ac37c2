package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * A canned request for getting an image at a given URL and calling
 * back with a decoded bitmap.
 */
public class BitmapRequest extends Request<Bitmap> {

	/** Socket timeout in milliseconds for image requests */
	private final static int     IMAGE_TIMEOUT_MS    = 1000;

	/** Default number of retries for image requests */
	private final static int     IMAGE_MAX_RETRIES   = 2;

	/** Default backoff multiplier for image requests */
	private final static float   IMAGE_BACKOFF_MULT  = 2f;

	/**
	 * Shared by every instance, so at most one bitmap decode runs at a time in the process, which
	 * bounds peak decode memory.
	 */
	private static final Object LOCK = new Object();

	private final Response.Listener<Bitmap> listener;
	private final Bitmap.Config config;
	private final int maxWidth;
	private final int maxHeight;

	/**
	 * Creates a new image request, decoding to a maximum specified width and
	 * height. If both width and height are zero, the image will be decoded to
	 * its natural size. If one of the two is nonzero, that dimension will be
	 * clamped and the other one will be set to preserve the image's aspect
	 * ratio. If both width and height are nonzero, the image will be decoded to
	 * be fit in the rectangle of dimensions width x height while keeping its
	 * aspect ratio.
	 * 
	 * @param url URL of the image
	 * @param listener Listener to receive the decoded bitmap
	 * @param maxWidth Maximum width to decode this bitmap to, or zero for none
	 * @param maxHeight Maximum height to decode this bitmap to, or zero for
	 * none
	 * @param decodeConfig Format to decode the bitmap to
	 * @param errorListener Error listener
	 */
	public BitmapRequest(String url, Response.Listener<Bitmap> listener,
			int maxWidth, int maxHeight, Bitmap.Config decodeConfig,
			ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		// 1000 ms timeout, 2 retries and a backoff multiplier of 2 for every image request.
		setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
		this.listener = listener;
		config = decodeConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	public Priority getPriority() {
		// LOW lets queued requests of higher priority run before images.
		return Priority.LOW;
	}

	/**
	 * Size for one axis. Primary is the axis computed and secondary is the other one. A zero max
	 * means no limit on that axis.
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Fits inside both limits while keeping aspect. Max 200x100 for a 400x300 image gives
		// ratio 0.75; 200*0.75=150 exceeds 100, so width becomes 100/0.75 = 133.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		// Serialize all decodes on a global lock.
		synchronized (LOCK) {
			try {
				return decodeBitmap(response);
			} catch (OutOfMemoryError e) {
				VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
				return Response.error(new ParseError(e));
			}
		}
	}

	/**
	 * The real guts of parseNetworkResponse.
	 */
	private Response<Bitmap> decodeBitmap(NetworkResponse response) {
		byte[] data = response.data;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		Bitmap bitmap = null;
		if ((maxWidth == 0) && (maxHeight == 0)) {
			decodeOptions.inPreferredConfig = config;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		} else {
			// If we have to resize this image, first get the natural bounds.
			decodeOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
			int actualWidth = decodeOptions.outWidth;
			int actualHeight = decodeOptions.outHeight;

			// Then compute the dimensions we would ideally like to decode to.
			int desiredWidth = getResizedDimension(maxWidth, maxHeight,
					actualWidth, actualHeight);
			int desiredHeight = getResizedDimension(maxHeight, maxWidth,
					actualHeight, actualWidth);

			// Decode to the nearest power of two scaling factor.
			decodeOptions.inJustDecodeBounds = false;
			// The sample size shrinks the decode coarsely first. The exact size is reached by the
			// scaling step below.
			decodeOptions.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
			Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

			// If necessary, scale down to the maximal acceptable size.
			if ((tempBitmap != null) && ((tempBitmap.getWidth() > desiredWidth) || (tempBitmap.getHeight() > desiredHeight))) {
				bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth, desiredHeight, true);
				// The intermediate bitmap is recycled only when a scaled copy replaced it.
				// Otherwise it is the result itself.
				tempBitmap.recycle();
			} else {
				bitmap = tempBitmap;
			}
		}

		if (bitmap == null) {
			// A decode that yields no bitmap becomes a ParseError.
			return Response.error(new ParseError(response));
		} else {
			return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		listener.onResponse(response);
	}

	/**
	 * Returns the largest power-of-two divisor for use in downscaling a bitmap
	 * that will not result in the scaling past the desired dimensions.
	 * 
	 * @param actualWidth
	 * Actual width of the bitmap
	 * @param actualHeight
	 * Actual height of the bitmap
	 * @param desiredWidth
	 * Desired width of the bitmap
	 * @param desiredHeight
	 * Desired height of the bitmap
	 */
	static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
		// The smaller ratio is used so neither side drops below its desired size. 1000x800 to
		// 300x200 gives ratios 3.33 and 4, so n is 2. Ratios below 2 give 1.
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}
}
