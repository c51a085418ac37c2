/*
 * Downloads one bitmap from a path off the main thread and passes it to a listener held only
 * weakly, so a pending download does not keep the listener alive. doInBackground delegates to
 * loadBitmap and onPostExecute to deliverBitmap. Delivery is skipped when the listener was
 * collected or the download produced null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class BitmapLoadTask extends AsyncTask<Void,Void,Bitmap> {
    WeakReference<BitmapListener> listenerRef;
    private String path;

    public BitmapLoadTask(BitmapListener listener, String path) {
        this.listenerRef = new WeakReference<BitmapListener>(listener);
        this.path = path;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(Void... params) {
        Bitmap retVal;
        try {
            final BitmapListener delegate = listenerRef.get();
            // The download is skipped when the listener is already gone or the path is null; a
            // throwable also yields null.
            retVal = delegate == null ? null :
                    (path == null ? null : BitmapDownloader.downloadBitmap(path));
        } catch(Throwable t) {
            LoggingBase.getStaticLogger(BitmapLoadTask.class).log(Level.SEVERE, "problem: ", t);
            retVal = null;
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverBitmap(bitmap);
    }

    protected void deliverBitmap(Bitmap bitmap) {
        final BitmapListener delegate = listenerRef.get();
        if(delegate != null && bitmap != null) {
            try {
                delegate.onBitmapReady(bitmap);
            } catch(Throwable t) {
                LoggingBase.getStaticLogger(BitmapLoadTask.class).log(Level.SEVERE, "Cannot handle: ", t);
            }
        }
    }
}
