/*
 * Worker job that downloads one bitmap, stores it in the owning ImageCache under its key and
 * schedules a redraw of every registered adapter on the cache's handler thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

class ImageLoadTask implements Runnable
{
    final ImageCache owner;
    private String key;
    private String url;

    ImageLoadTask(ImageCache owner, final String optionalKey, final String fromUrl)
    {
        this.key = optionalKey;
        this.url = fromUrl;
        this.owner = owner;
    }

    @Override
    public void run()
    {
        try
        {
            final Bitmap bitmap = BitmapDownloader.downloadBitmap(url);
            if (bitmap != null)
            {
                owner.bitmaps.put(key, bitmap);
                // Copied so the loop does not walk the unsynchronized list while registerAdapter
                // may be adding to it.
                final List<BaseAdapter> adapters = new ArrayList<BaseAdapter>(owner.adapters);
                for (BaseAdapter adapter : adapters)
                {
                    owner.handler.post(new AdapterRefreshTask(this, adapter));
                }
            }
            // The key is cleared even when the download returned null, so a later getBitmap can
            // queue a retry.
            owner.pendingUrls.remove(key);
        }
        catch (Throwable t)
        {
            owner.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
