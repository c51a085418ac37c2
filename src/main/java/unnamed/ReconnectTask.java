/*
 * Checks network connectivity in the background and then, on the UI thread, either reloads the
 * client's page or shows an error. checkConnection returns DO_NOTHING when the activity is already
 * gone, RETRY when a network is available, and ERROR when none is or any failure occurs.
 * handleResult acts on the client's web view and toggles its ajax-pending flag when withReconnect
 * is set. It then stops the progress indicator and clears the client's retry task. Activity and
 * client are held weakly, so if either has been collected the result changes nothing.
 */
package unnamed;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ReconnectTask extends AsyncTask<Void,Void,ZalsavanWebViewClient.CONN_RETRY_STATE> {
    /**
     * When true, the client's ajax-pending flag is cleared before acting and set again just before
     * a retry reload, and the static error page is not loaded on ERROR.
     */
    private final boolean withReconnect;
    private final WeakReference<AbstractActivity> activityRef;
    private final WeakReference<ZalsavanWebViewClient> clientRef;

    public ReconnectTask(boolean withReconnect, AbstractActivity activity, ZalsavanWebViewClient client) {
        this.withReconnect = withReconnect;
        activityRef = new WeakReference<AbstractActivity>(activity);
        clientRef = new WeakReference<ZalsavanWebViewClient>(client);
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = activityRef.get();
        if(activity != null) {
            activity.updateProgress(true);
        }
    }

    @Override
    protected ZalsavanWebViewClient.CONN_RETRY_STATE doInBackground(Void... params) {
        return checkConnection(params);
    }

    protected ZalsavanWebViewClient.CONN_RETRY_STATE checkConnection(Void... params) {
        final AbstractActivity activity = activityRef.get();
        if(activity == null) {
            // handleResult would also ignore this result, since it needs the activity too.
            return ZalsavanWebViewClient.CONN_RETRY_STATE.DO_NOTHING;
        }

        ZalsavanWebViewClient.CONN_RETRY_STATE retVal;

        try {
            activity.getLogger().info("starting js connection status async");
            // A connected network maps to RETRY; none maps to ERROR.
            if (ServerTask.checkNetwork(activity.getApp(), activity.getLogger(), "js refresh").connected) {
                retVal = ZalsavanWebViewClient.CONN_RETRY_STATE.RETRY;
            } else {
                retVal = ZalsavanWebViewClient.CONN_RETRY_STATE.ERROR;
            }
        } catch(Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
            retVal = ZalsavanWebViewClient.CONN_RETRY_STATE.ERROR;
        }

        return retVal;
    }

    @Override
    protected void onPostExecute(ZalsavanWebViewClient.CONN_RETRY_STATE result) {
        handleResult(result);
    }

    /**
     * Early returns for a null result or a collected activity or client skip the progress reset
     * and the clearConnRetryTask call at the end.
     */
    protected void handleResult(ZalsavanWebViewClient.CONN_RETRY_STATE result) {
        if(result == null) {
            return;
        }

        final AbstractActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        final ZalsavanWebViewClient client = clientRef.get();
        if(client == null) {
            return;
        }

        try {
            if(withReconnect) {
                client.setAjaxPending(false);
            }

            switch (result) {
                case RETRY:
                    // A null reference and a cleared reference both just log and do nothing.
                    if(client.getWebViewRef()==null) {
                        activity.getLogger().info("no webview after failure");
                        break;
                    }
                    final WebView wv = client.getWebViewRef().get();
                    if(wv != null) {
                        activity.getLogger().info("reloading webview failure WITH subsequent reconnection");
                        if(withReconnect) {
                            client.setAjaxPending(true);
                        }
                        // Replays the last request: with no recorded URL the web view reloads,
                        // with stored POST data it re-posts them, otherwise it loads the URL by
                        // GET.
                        final String url = client.getPageUrl();
                        if(url==null) {
                            wv.reload();
                        } else {
                            final byte[] postData = client.getPageData();
                            if(postData!=null) {
                                wv.postUrl(url, postData);
                            } else {
                                wv.loadUrl(url);
                            }
                        }
                    } else {
                        activity.getLogger().info("no webview after failure");
                    }
                    break;
                case ERROR:
                    // Returning here also bypasses the progress reset and clearConnRetryTask at
                    // the end.
                    if(activity.isDestroyed()) {
                        return;
                    }
                    // The message is shown only while the activity is visible; the error page
                    // below is loaded either way.
                    if(activity.isVisibleOnScreen()) {
                        activity.showResultRes(StringResources.unable_to_update, StringResources.pls_try_refresh_later);
                    }
                    if(!withReconnect) {
                        final WeakReference<WebView> webViewRef = client.getWebViewRef();
                        if (webViewRef != null) {
                            final WebView webView = webViewRef.get();
                            if (webView != null) {
                                activity.getLogger().info("loading 404 text");
                                // The client is marked as loading the error page before the inline
                                // HTML is loaded.
                                client.setErrorPageLoading(true);
                                webView.loadDataWithBaseURL(null,
                                        "<html><head><style>body { background-color: #000000; color: #f1f1f1; } </style></head><body><h2>Download failed; please try again later</h2></body></html>",
                                        "text/html", "utf-8", null);
                            }
                        }
                    }
                    break;
                case DO_NOTHING:
                    break;
                // Any other state is logged as severe.
                default:
                    activity.getLogger().severe("unexpected state: " + result);
                    break;
            }
        } catch(Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem postExecute of reconnection attempt w/ result: "+result, t);
        }
        // Runs after the switch even when handling threw, since the catch only logs.
        activity.updateProgress(false);
        client.clearConnRetryTask();
    }
}
