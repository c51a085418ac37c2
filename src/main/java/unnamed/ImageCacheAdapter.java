/*
 * Serves as the bitmap cache for the live image loader, backed by the adapter's expiring cache.
 * Puts store the bitmap with expiry. A lookup that finds an expired bitmap returns it at once and
 * queues a Volley request for a fresh copy. ImageResponseListener then stores the response under
 * the same key. A lookup with no expired bitmap falls back to the ordinary expiring-cache read.
 */
package unnamed;

import android.graphics.Bitmap;

import com.zalsavan.gtv.activity.AbstractActivity;

class ImageCacheAdapter
    implements BitmapCache
{

    final GameListAdapter adapter;

    ImageCacheAdapter(GameListAdapter gamelistadapter)
    {
        adapter = gamelistadapter;
    }

    @Override
    public void putBitmap(String s, Bitmap bitmap)
    {
        adapter.timedCache.put(s, bitmap);
    }

    @Override
    public Bitmap getBitmap(String s)
    {
        Bitmap bitmap;
        if(s != null)
        {
            // An expired entry is still served while a fresh copy is requested
            bitmap = (Bitmap)adapter.timedCache.getExpired(s);
            if(bitmap != null)
            {
                AbstractActivity abstractactivity = (AbstractActivity)adapter.activityRef.get();
                if(abstractactivity != null)
                {
                    String s1 = s;
                    // A key may carry a "#W..#H.." size prefix. Splitting "#W100#H50<url>" gives
                    // ["", "<url>"], and the second part is requested. Any other number of parts
                    // is logged and the whole key is requested.
                    if(s.startsWith("#") && s.length() > 6)
                    {
                        String as[] = GameListAdapter.SIZE_PATTERN.split(s);
                        if(as.length != 2)
                        {
                            adapter.getLogger().severe("unexpected url prefix: " + s);
                            s1 = s;
                        } else
                        {
                            s1 = as[1];
                        }
                    }
                    // The listener keeps the original key, prefix included, so the refreshed
                    // bitmap replaces the stale entry.
                    ImageResponseListener imageresponselistener = new ImageResponseListener(adapter, s);
                    // The fresh image is requested at the stale bitmap's width, height and config.
                    BitmapRequest imagerequest = new BitmapRequest(s1, imageresponselistener, bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig(), imageresponselistener);
                    abstractactivity.getApp().getVolleyQueue().add(imagerequest);
                }
            } else
            {
                bitmap = (Bitmap)adapter.timedCache.get(s);
            }
        } else
        {
            bitmap = null;
        }
        return bitmap;
    }
}
