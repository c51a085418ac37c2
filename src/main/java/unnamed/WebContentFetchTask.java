/*
 * Downloads a game page's HTML through HttpFetchTask and loads it into the fragment's web view.
 * The download is skipped when it is not forced and matches the tracking label. A null download is
 * reported to the web view client as a received error with the task's status code and reason.
 * Whatever happens, the finally block turns off the activity's progress and clears
 * fragment.fetcher. The constructors that take a SpoilersButtonClickListener ignore it and pass
 * everything else on.
 */
package unnamed;

import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

public class WebContentFetchTask extends HttpFetchTask {

	final GamePageWebViewFragment fragment;
	/**
	 * When false, a download equal to the client's tracking label is not rendered again.
	 */
	boolean forceRefresh;

	public WebContentFetchTask(GamePageWebViewFragment fragment, boolean forceRefresh, String url,
			AbstractActivity activity, WebView webView, ZalsavanWebViewClient zalsavanWebViewClient, SpoilersButtonClickListener x) {
		this(fragment, forceRefresh, url, activity, webView, zalsavanWebViewClient);
	}

	public WebContentFetchTask(GamePageWebViewFragment fragment, boolean forceRefresh, String url, AbstractActivity activity,
			WebView webView, ZalsavanWebViewClient zalsavanWebViewClient, boolean cachedContent, SpoilersButtonClickListener x) {
		this(fragment, forceRefresh, url, activity, webView, zalsavanWebViewClient, cachedContent);
	}

	@Override
	protected void onPostExecute(String downloadResult) {
		// The background download's result is rendered on the UI thread.
		renderContent(downloadResult);
	}

	public WebContentFetchTask(GamePageWebViewFragment fragment, boolean forceRefresh, String url, AbstractActivity activity,
			WebView webView, ZalsavanWebViewClient zalsavanWebViewClient) {
		super(url, activity, webView, zalsavanWebViewClient);
		this.fragment = fragment;
		this.forceRefresh = forceRefresh;
	}

	public WebContentFetchTask(GamePageWebViewFragment fragment, boolean forceRefresh, String url, AbstractActivity activity,
			WebView webView, ZalsavanWebViewClient zalsavanWebViewClient, boolean cachedContent) {
		super(url, activity, webView, zalsavanWebViewClient, cachedContent);
		this.fragment = fragment;
		this.forceRefresh = forceRefresh;
	}

	@Override
	protected void renderContent(String html) {
		try {
			// The null check keeps a failed download from matching, so a null html always takes
			// the error path below.
			if (!forceRefresh && html != null && html.equals(fragment.zalsavanWebViewClient.getTrackingLabel())) {
				fragment.getLogger().info("skipping view refresh since download is same");
			} else {
				if (html == null) {
					fragment.zalsavanWebViewClient.onReceivedError(getWebView(), getStatusCode(), getReasonPhrase(), getUrl());
				} else {
					// The scroll position is saved before the new HTML replaces the page, so the
					// fragment can restore it afterwards.
					fragment.scrollY = fragment.webView.getScrollY();

					String content = html;

					// The URL serves as both base URL and history URL, so relative links and back
					// navigation resolve against the source page.
					fragment.webView.loadDataWithBaseURL(getUrl(), content, getMimeType(), getCharset(), getUrl());
					// The tracking info is updated with the new HTML so a later refresh can be
					// compared against it.
					fragment.zalsavanWebViewClient.setTrackingInfo(html, getMimeType(), getCharset());
					fragment.setRefreshState(html, getMimeType(), getCharset(), getUrl());

					fragment.webView.requestLayout();
				}
			}
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem in postExecute of peekFetcher: ", e);
		} finally {
			// Runs on success, skip and failure alike, so the progress display is never left on by
			// this task.
			AbstractActivity activity = getActivity();
			if (activity != null) {
				activity.updateProgress(false);
			}
			// Clearing the reference lets the fragment start another fetch after this one.
			fragment.fetcher = null;
		}
	}
}
