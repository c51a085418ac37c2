/*
 * Fetches a URL through the application's shared HttpClient, either with GET or with a form POST
 * carrying auth_code and the user cookie, and renders the body into a WebView. onPreExecute turns
 * the activity's progress indicator on. fetchContent then runs in the background and records
 * status, reason, MIME type and charset into fields via parseResponse. Finally renderContent, on
 * the UI thread, either loads the body or reports an error to the web view client, then turns
 * progress off. The activity is held weakly; if it is gone before the fetch, nothing is requested
 * and the result is null.
 */
package unnamed;

import android.os.AsyncTask;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpFetchTask extends AsyncTask<Void, Void, String> {
    private String url;
    /**
     * Weak so a running fetch does not keep the activity alive; every use checks it for null.
     */
    private WeakReference<AbstractActivity> activityRef;
    /**
     * webView and client are held strongly, unlike the activity, and are used only in
     * renderContent.
     */
    private WebView webView;
    private ZalsavanWebViewClient client;
    /**
     * Fixed at construction: true sends a URL-encoded form POST, false a plain GET.
     */
    private final boolean post;

    private String charset;
    /**
     * -1 means no status has been parsed yet; parseResponse replaces it with 404 if the response
     * gives none.
     */
    private int statusCode = -1;
    private String mimeType;
    private String reasonPhrase;

    public HttpFetchTask(String url, AbstractActivity activity, WebView wv, ZalsavanWebViewClient client) {
        this(url, activity, wv, client, false);
    }

    public HttpFetchTask(String url, AbstractActivity activity, WebView wv, ZalsavanWebViewClient client, boolean post) {
        this.url = url;
        activityRef = new WeakReference<AbstractActivity>(activity);
        webView = wv;
        this.client = client;
        this.post = post;
    }

    @Override
    protected void onPreExecute() {
        final AbstractActivity activity = getActivity();
        // If the activity is already gone, the progress indicator is left untouched.
        if(activity != null) {
            activity.updateProgress(true);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchContent(params);
    }

    /**
     * Returns the body only for status 200, decoded with the charset parseResponse settled on. Any
     * other status, a missing activity or any throwable gives null, which renderContent treats as
     * an error.
     */
    protected String fetchContent(Void... params) {
        String retVal = null;
        AbstractActivity activity = null;

        try {
            activity = getActivity();
            if(activity!=null) {
                final HttpResponse response;
                if(post) {
                    final List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
                    postArgs.add(new BasicNameValuePair("auth_code", "YOUR_AUTH_CODE"));
                    postArgs.add(new BasicNameValuePair("user_cookie", activity.getApp().getUserCookie()));
                    response = postForm(activity, postArgs);
                    parseResponse(response);
                    if (statusCode != 200) {
                        activity.getLogger().warning("failed "+url+": "+statusCode+": "+reasonPhrase);
                    } else {
                        retVal = EntityUtils.toString(response.getEntity(), charset);
                    }
                } else {
                    final HttpClient httpClient = activity.getApp().getHttpClient();
                    final HttpGet httpGet = new HttpGet(url);
                    response = httpClient.execute(httpGet);
                    parseResponse(response);

                    if (statusCode != 200) {
                        activity.getLogger().warning("failed " + url + ": " + statusCode + ": " + reasonPhrase);
                    } else {
                        retVal = EntityUtils.toString(response.getEntity(), charset);
                    }
                }
            }
        } catch (Throwable t) {
            // A failure before the activity is read is not logged, since the logger comes from the
            // activity.
            if(activity!=null) {
                activity.getLogger().log(Level.WARNING, "problem fetching: "+t);
            }
        }
        return retVal;
    }

    @Override
    protected void onPostExecute(String s) {
        renderContent(s);
    }

    /**
     * A null body is reported to the client with the stored status and reason; these are still -1
     * and null if the request threw before any response was parsed. Otherwise the task URL serves
     * as both base and history URL. Progress is cleared in finally, so it turns off even if
     * rendering throws.
     */
    protected void renderContent(String content) {
        final AbstractActivity activity = getActivity();
        try {
            if(content == null) {
                client.onReceivedError(webView, getStatusCode(), getReasonPhrase(), getUrl());
            } else {
                webView.loadDataWithBaseURL(getUrl(), content, getMimeType(), getCharset(), getUrl());
                client.setTrackingInfo(content, getMimeType(), getCharset());
            }
        } catch(Throwable t) {
            if(activity!=null) {
                activity.getLogger().log(Level.SEVERE, "problem: ", t);
            }
        } finally {
            if(activity!=null) {
                activity.updateProgress(false);
            }
        }
    }

    public AbstractActivity getActivity() {
        return activityRef.get();
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sends the pairs as a UTF-8 URL-encoded body to the task URL and fills the response fields
     * before returning.
     */
    private HttpResponse postForm(AbstractActivity activity, final List<? extends NameValuePair> rawNvps) throws IOException {
        final HttpClient httpClient = activity.getApp().getHttpClient();
        final HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new UrlEncodedFormEntity(rawNvps, "UTF-8"));
        final HttpResponse response = httpClient.execute(httpPost);
        parseResponse(response);
        return response;
    }

    /**
     * Fills statusCode, reasonPhrase, charset and mimeType from the response. It then backfills
     * any that are still unset with UTF-8, text/html, 404 and "not found", so after any call all
     * four hold a value.
     */
    private void parseResponse(HttpResponse response) {
        // With no response at all, only those defaults are applied.
        if(response == null) {
            if(charset==null) {
                charset = "UTF-8";
            }
            if(mimeType==null) {
                mimeType="text/html";
            }
            if(statusCode==-1) {
                statusCode = 404;
            }
            if(reasonPhrase==null) {
                reasonPhrase = "not found";
            }
        } else {
            try {
                final StatusLine statusLine = response.getStatusLine();
                if (statusLine != null) {
                    statusCode = statusLine.getStatusCode();
                    reasonPhrase = statusLine.getReasonPhrase();
                }
                if (response.getEntity() != null && response.getEntity().getContentType() != null) {
                    final Header contentType = response.getEntity().getContentType();
                    // A charset found in the response parameters wins over the charset parameter
                    // of the Content-Type header.
                    String httpcharset = (String) response.getParams().getParameter("http.protocol.content-charset");
                    if (httpcharset != null) {
                        charset = httpcharset;
                    } else {
                        HeaderElement[] headerElements = contentType.getElements();
                        if (headerElements.length > 0) {
                            NameValuePair valuePair = headerElements[0].getParameterByName("charset");
                            if (valuePair != null) {
                                charset = valuePair.getValue();
                            }
                        }
                    }

                    if (contentType.getValue() != null) {
                        mimeType = contentType.getValue();
                        // Strips parameters from the media type, e.g. "text/html;
                        // charset=ISO-8859-1" becomes "text/html".
                        if (contentType.getValue().contains(";")) {
                            String[] mimeParts = contentType.getValue().split(";");
                            if (mimeParts.length > 0) {
                                mimeType = mimeParts[0].trim();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                final AbstractActivity activity = getActivity();
                if(activity!=null) {
                    activity.getLogger().log(Level.SEVERE, "Cannot handle http parsing: ", t);
                }
            } finally {
                if(charset==null) {
                    charset = "UTF-8";
                }
                if(mimeType==null) {
                    mimeType="text/html";
                }
                if(statusCode==-1) {
                    statusCode = 404;
                }
                if(reasonPhrase==null) {
                    reasonPhrase = "not found";
                }
            }
        }
    }

    public String getCharset() {
        return charset;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public WebView getWebView() {
        return webView;
    }
}
