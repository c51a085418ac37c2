/*
 * Shows an arbitrary URL in a WebView. The URL comes from the launching intent, from saved state,
 * or from a later intent. The page reloads on resume, on content-ready and on each new intent with
 * a URL. It loads either directly or through HttpFetchTask, depending on an intent flag. Back
 * navigates the page history unless there is no history or the client reports an error.
 */
package com.zalsavan.gtv.activity.friends;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

import unnamed.HttpFetchTask;
import unnamed.LayoutResources;
import unnamed.ViewIds;

public class WebviewActivity extends AbstractActivity
{
	private WebView webView;

	private String url;

	private ZalsavanWebViewClient webClient;

	private boolean hasRequestedFocus;

	public WebviewActivity()
	{
		super("Web");
	}

	@Override
	public void doCreate(final Bundle savedInstanceState)
	{
		setContentView(LayoutResources.webview_activity);
		// The intent extra takes priority over saved state; if neither has a URL, the activity
		// finishes before the WebView is set up.
		this.url = this.getIntent().getStringExtra("url");
		if (this.url == null)
		{
			if (savedInstanceState != null)
			{
				this.url = savedInstanceState.getString("url");
			}
			if (this.url == null)
			{
				this.getLogger().info("no url for webview page. bailing.");
				this.finish();
				return;
			}
		}
		// An optional title extra replaces the title passed to the constructor.
		if (getIntent().hasExtra("title"))
		{
			this.setTitle(getIntent().getStringExtra("title"));
		}
		this.webView = (WebView) findViewById(ViewIds.webview);
		this.webClient = new ZalsavanWebViewClient(this);
		webView.setWebViewClient(webClient);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		boolean hasDB = clearWebFormData();
		settings.setDatabaseEnabled(hasDB);
		if (!hasDB)
		{
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT > 20)
		{
			// LMP prevents mixed content.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Any URL containing twitter.com gets this fixed mobile user-agent string.
		if (url.contains("twitter.com"))
		{
			final String twitterUserAgent = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
			settings.setUserAgentString(twitterUserAgent);
		}

		webView.setFocusable(true);
		// Being focusable in touch mode lets the page take keyboard focus without a directional
		// pad.
		webView.setFocusableInTouchMode(true);
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		bundle.putString("url", this.url);
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			doRefresh();
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void doRefresh()
	{
		try
		{
			this.getLogger().info("fetching: " + this.url);
			// The flag is read from getIntent on each refresh.
			final boolean useHttpClient = getIntent().getBooleanExtra("use_httpclient", false);
			if (useHttpClient)
			{
				// Hands the WebView and its client to HttpFetchTask instead of letting the WebView
				// fetch the URL itself.
				new HttpFetchTask(this.url, this, this.webView, this.webClient).execute();
			}
			else
			{
				this.webView.loadUrl(this.url);
			}
			refreshSidebar();
			// Request focus for the web view once, unless it already has it
			if (getApp().needsManualFocus() && !hasRequestedFocus && !webView.hasFocus())
			{
				// Asks for focus only when the app needs manual focus. hasRequestedFocus records
				// whether focus was actually gained, so a failed request is tried again on the
				// next refresh.
				webView.requestFocus();
				hasRequestedFocus = webView.hasFocus();
			}
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void onContentReady()
	{
		doRefresh();
	}

	public void sendSmsVia(final String theSmsMessage4realz)
	{
		// Only replaces the stored URL; the page changes on the next doRefresh.
		this.url = theSmsMessage4realz;
	}

	@Override
	public void onNewIntent(final Intent intent)
	{
		final String newUrl = intent.getStringExtra("url");
		if (newUrl == null)
		{
			this.getLogger().severe("incoming webview new intent has no url: " + intent);
		}
		else
		{
			if (intent.hasExtra("title"))
			{
				this.setTitle(intent.getStringExtra("title"));
			}
			this.url = newUrl;
			// Loads the new URL immediately instead of waiting for a resume.
			doRefresh();
		}
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			// Leaves the activity when there is no WebView, the client reports an error, or there
			// is no page to go back to.
			if (webView == null || webClient.hasError() || !webView.canGoBack())
			{
				super.onBackPressed();
			}
			else
			{
				webView.goBack();
			}
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem with back press: ", t);
		}
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass()
	{
		// Pages under apps/about/ return to SettingsActivity; any other URL uses the superclass's
		// parent.
		if (this.url.contains("apps/about/"))
		{
			return SettingsActivity.class;
		}
		return super.getParentActivityClass();
	}
}
