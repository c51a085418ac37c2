/*
 * A games request that resubmits itself on a cookie retry. It resets its status, marks itself as
 * retrying and puts a fresh Volley request on the app's Volley queue, with response and error
 * listeners that point back at this object.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.data.FetchRequest;

import java.util.logging.Level;

public class CookieRetryFetchRequest extends GamesRequest {

    final ZalsavanService service;

    public CookieRetryFetchRequest(ZalsavanService service, App application, FetchRequest request, IService status, boolean retry) {
        super(application, request, status, retry);
        this.service = service;
    }

    @Override
    protected void retryWithCookie() {
        try {
            // Status and the retry flag are set before the new request is queued, so the listeners
            // see the reset state when they fire.
            setStatus(0);
            setRetrying(true);
            GamesErrorListener errorListener = new GamesErrorListener(this);
            GamesResponseListener responseListener = new GamesResponseListener(this);
            GamesVolleyRequest request = new GamesVolleyRequest(this, responseListener, errorListener);
            getLogger().info("retrying task for cookie");
            getApp().getVolleyQueue().add(request);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

}
