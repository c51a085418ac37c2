/*
 * Hosts a WebView that shows one URL, fetched with a GET or, when secure, with a POST that carries
 * the user cookie. The constructors store the URL and secure flag, onSaveInstanceState saves them,
 * and onCreateView restores them. onCreateView gives the view and the WebView fresh ids, sets up
 * TV focus handling and WebView settings, and installs the view and chrome clients. doRefresh, run
 * on every resume, uses the chrome client's loading flag, loadedUrl and the view client's
 * page-loaded state to decide whether to load. showContent hides the loading layout. The
 * focus-navigation methods forward ids to the WebView.
 */
package com.zalsavan.gtv.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

import org.apache.http.util.EncodingUtils;

import unnamed.BaseTabFragment;
import unnamed.FocusNavigable;
import unnamed.LayoutResources;
import unnamed.ViewIds;
import unnamed.WebViewFocusLogger;
import unnamed.FocusRectBackgroundListener;
import unnamed.WebViewFragmentClient;
import unnamed.LoadingChromeClient;

@SuppressWarnings("deprecation")
public class WebViewFragment extends BaseTabFragment implements FocusNavigable {

	public LinearLayout loadingLayout;
	public View focus_rect_lay;
	public WebView webView;
	public String failureText;

	private String url;
	private boolean isSecure;
	/**
	 * Starts empty so the first refresh is never treated as a repeat of an ongoing load; set to
	 * url each time a load starts.
	 */
	private String loadedUrl = "";
	/**
	 * Zero means unset. It is applied only on TV devices during onCreateView, so setNextFocusRight
	 * must come before the view is created.
	 */
	private int nextFocusRight;
	private ZalsavanWebViewClient webViewClient;
	private LoadingChromeClient client;

	public WebViewFragment() {
		// required blank constructor
	}

	/**
	 * The arguments live only in fields, not in a Bundle, so they survive recreation only through
	 * onSaveInstanceState.
	 */
	public WebViewFragment(String url, boolean secure) {
		isSecure = secure;
		this.url = url;
	}

	public WebViewFragment(String url) {
		this(url, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("url", url);
		outState.putBoolean("secure", isSecure);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;

		try {
			result = inflater.inflate(getLayoutId(), container, false);

			if (result != null) {
				// Saved values override whatever the constructor set; after a framework recreation
				// through the blank constructor, this is the only source of url.
				if (savedInstanceState != null) {
					url = savedInstanceState.getString("url");
					isSecure = savedInstanceState.getBoolean("secure");
				}

				AbstractActivity fragsActivity = getFragsActivity();

				// Without an activity, the inflated view is returned unconfigured, and webView,
				// loadingLayout and both clients stay null.
				if (fragsActivity != null) {
					// Ids come from the activity so each instance gets its own; getFirstViewId and
					// getLastViewId report the WebView's id.
					result.setId(fragsActivity.nextId());

					loadingLayout = (LinearLayout) result.findViewById(ViewIds.webview_loading_layout);
					loadingLayout.setVisibility(View.GONE);
					webView = (WebView) result.findViewById(ViewIds.webview);
					int id3 = fragsActivity.nextId();
					webView.setId(id3);

					if (fragsActivity.getApp().isTvDevice()) {
						// setupFocusRect below installs FocusRectBackgroundListener, which
						// replaces this listener because a View holds one focus-change listener.
						webView.setOnFocusChangeListener(new WebViewFocusLogger(this));
						webView.setFocusable(true);

						if (nextFocusRight != 0)
							webView.setNextFocusRightId(nextFocusRight);

						webView.setClickable(false);
						
						setupFocusRect(result);
					} else {
	 					webView.setFocusable(false);
					}
					
					webView.setBackgroundColor(Color.TRANSPARENT);
					
					WebSettings settings = webView.getSettings();
					
					if (settings != null) {
						settings.setJavaScriptEnabled(true);
						
						// The boolean returned by clearWebFormData decides storage: when false,
						// database storage is off and the cache is bypassed.
						boolean loggedIn = fragsActivity.clearWebFormData();
						settings.setDatabaseEnabled(loggedIn);
						
						if (!loggedIn) {
							settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
						}
						
						// SDK 21 and up; mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW.
						if (Build.VERSION.SDK_INT > 20) {
							settings.setMixedContentMode(0);
						}
					}
					
					webViewClient = new WebViewFragmentClient(this, fragsActivity);
					webView.setWebViewClient(webViewClient);

					client = new LoadingChromeClient();
					webView.setWebChromeClient(client);
				}
			}
		} catch (Throwable e) {
		    getLogger().log(Level.SEVERE, "problem: ", e);
		}

		return result;
	}

	private void setupFocusRect(View result) {
		focus_rect_lay = result.findViewById(ViewIds.focus_rect_lay);
		focus_rect_lay.setPadding(3, 3, 3, 3);
		webView.setOnFocusChangeListener(new FocusRectBackgroundListener(this));
	}

	protected int getLayoutId() {
		return LayoutResources.webview_fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		getLogger().info("refreshing from resume");
		doRefresh(false);
	}

	@Override
	@SuppressLint("NewApi")
	public void doRefresh(boolean reloading) {
		// Example: onResume calls doRefresh(false). If the page is loaded, nothing happens. If it
		// is not, the loading layout shows and the URL loads. A refresh while loading the same URL
		// is skipped, and reloading=true forces a fresh load of a loaded page.
		AbstractActivity fragsActivity = getFragsActivity();

		if (fragsActivity != null && isActive()) {
			try {
				if (client.getLoading() && loadedUrl.equals(url)) {
					getLogger().info("skipping web refresh while one is ongoing...");
				} else {
					boolean pageLoaded = webViewClient.isPageLoaded();
					boolean needsLoad = !pageLoaded;
					
					if (needsLoad) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
					
					if (reloading ||  needsLoad) {
						getLogger().info("web frag loading url: " + url);
						// The loading flag and loadedUrl are set before the load call so a refresh
						// arriving meanwhile hits the skip branch.
						client.setLoading(true);
						loadedUrl = url;

						if (isSecure) {
							// secure pages receive the user cookie as POST data
							String postData = "user_cookie=" 
									+ fragsActivity.getApp().getUserCookie();
							// Example: cookie "c1" becomes the UTF-8 bytes of "user_cookie=c1".
							byte[] data = EncodingUtils.getBytes(postData, "UTF-8");
							webView.postUrl(url, data);
						} else {
							webView.loadUrl(url);
						}
					}
				}
			} catch (Throwable e) {
				this.getLogger().log(Level.SEVERE, "problem refreshing: ", e);
			}
		}
	}

	public void setNextFocusRight(int nextFocusRight) {
		this.nextFocusRight = nextFocusRight;
	}

	/**
	 * Makes the WebView visible and, if isShown still reports false, sets visibility and requests
	 * layout once more.
	 */
	public final void showContent() {
		loadingLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
		webView.requestLayout();

		if (!webView.isShown()) {
			getLogger().warning("web view not shown; trying again");
			webView.setVisibility(View.VISIBLE);
			webView.requestLayout();
		}
	}

	@Override
	public boolean isTabbedView() {
		return false;
	}

	public void setFailureText(String failureText) {
		this.failureText = failureText;
	}

	@Override
	public void setNextFocusDownId(int nextFocusDownId) {
		// webView is null before onCreateView or when no activity was attached; the request is
		// logged and dropped.
		if (webView == null) {
			getLogger().severe("cannot set focus id because of null view");
		} else {
			webView.setNextFocusDownId(nextFocusDownId);
		}
	}

	@Override
	public void setNextFocusUpId(int nextFocusUpId) {
		if (webView == null) {
			getLogger().severe("cannot set focus id because of null view");
		} else {
			webView.setNextFocusUpId(nextFocusUpId);
		}
	}

	@Override
	public int getFirstViewId() {
		// The WebView is the fragment's only focus target, so first and last ids are the same; -1
		// means no view yet.
		int result;
		
		if (webView == null) {
			getLogger().severe("cannot set focus id because of null view");
			result = -1;
		} else {
			result = webView.getId();
		}
		
		return result;
	}

	@Override
	public int getLastViewId() {
		int result;
		
		if (webView == null) {
			getLogger().severe("cannot set focus id because of null view");
			result = -1;
		} else {
			result = webView.getId();
		}
		
		return result;
	}

	@Override
	public boolean isRendered() {
		return this.webView.isShown();
	}

}
