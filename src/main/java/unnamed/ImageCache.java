/*
 * Keeps downloaded bitmaps in memory under a caller-chosen key and fetches missing ones on a
 * background thread pool. getBitmap either returns a cached bitmap at once, or queues an
 * ImageLoadTask and returns null. The task stores the bitmap and posts an AdapterRefreshTask to
 * the handler for each registered adapter, so views ask getBitmap again and now find it.
 * pendingUrls, keyed by the same key, keeps one key from being queued twice while its load is in
 * flight.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Downloads images in the background, triggering adapter refresh when each image is available.
 */
public class ImageCache extends LoggingBase
{
    /**
     * Written from worker threads by ImageLoadTask and read on the caller's thread, hence
     * synchronized.
     */
    Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Not synchronized; ImageLoadTask copies it before iterating.
     */
    List<BaseAdapter> adapters = new ArrayList<BaseAdapter>();

    Handler handler;

    /**
     * Idle workers exit after 60 seconds, and queued loads wait in an unbounded queue.
     */
    private ExecutorService executor = new ThreadPoolExecutor(0, 4,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public ImageCache(Handler handler)
    {
        this.handler = handler;
    }

    public void registerAdapter(BaseAdapter adapter)
    {
        adapters.add(adapter);
    }

    /**
     * Afterwards getBitmap returns null even for cached keys, and running loads are interrupted.
     */
    public void shutdown()
    {
        try
        {
            pendingUrls.clear();
            executor.shutdownNow();
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    /**
     * Returns null when the key is null, the cache is shut down, or the bitmap is not loaded yet;
     * a null url only skips the download. Example: the first call for a key queues a load and
     * returns null, and after the load finishes and adapters refresh, the next call returns the
     * bitmap.
     */
    public Bitmap getBitmap(final String optionalKey, final String fromUrl)
    {
        Bitmap bitmap = null;
        if (optionalKey != null)
        {
            if (!executor.isShutdown())
            {
                try
                {
                    bitmap = bitmaps.get(optionalKey);
                    if (bitmap != null)
                    {
                        // return immediately
                        return bitmap;
                    }
                    else if (fromUrl != null)
                    {
                        if (!pendingUrls.contains(optionalKey))
                        {
                            executor.submit(new ImageLoadTask(this, optionalKey, fromUrl));
                            pendingUrls.add(optionalKey);
                        }
                    }
                }
                catch (Throwable e)
                {
                    getLogger().log(Level.SEVERE, "problem: ", e);
                }
            }
        }
        return bitmap;
    }

}
