/*
 * Shows a dialog-styled screen whose title and body come from the starting intent's extras, either
 * as plain text in a scroll view or as HTML in a web view. A url extra also registers a broadcast
 * receiver, which onDestroy unregisters. On TV devices, navigation and center keys close the
 * dialog unless an up or down key could still scroll the visible content.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.logging.Level;

import unnamed.ColorIds;
import unnamed.DialogCloseReceiver;
import unnamed.LayoutResources;
import unnamed.ViewIds;

public class DialogActivity extends AbstractNoActionBarActivity {
	/**
	 * Set only when the intent carries a url; a non-null value means it is registered and
	 * onDestroy must unregister it.
	 */
	private BroadcastReceiver receiver3;
	private WebView webView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutResources.sched_dialog);
			String title = getIntent().getStringExtra("title");
			String msg = getIntent().getStringExtra("msg");
			// html is an int extra: any non-zero value selects the HTML path, and a missing extra
			// reads as 0, which means plain text.
			boolean html = getIntent().getIntExtra("html", 0)!=0;
			String url = getIntent().getStringExtra("url");
			
			// With neither a message nor a url there is nothing to show, so the caller gets
			// RESULT_CANCELED and the screen closes.
			if (msg == null && url == null) {
				getLogger().severe("cannot get msg from intent");
				showMessage("Error", "");
				setResult(RESULT_CANCELED);
				finish();
			} else {
				if (url != null) {
					receiver3 = new DialogCloseReceiver(this);
					IntentFilter alertIntent = new IntentFilter("TWIT_OAUTH_ACTION");
					registerReceiver(receiver3, alertIntent, "com.zalsavan.permission.local.broadcast", null);
				}
				final TextView titleView = (TextView) findViewById(ViewIds.alertTitle);
				if (title != null) {
					titleView.setText(title);
				} else {
					titleView.setVisibility(View.GONE);
				}
				final ScrollView scrollView = (ScrollView) findViewById(ViewIds.textScrollView);
				LinearLayout htmlContainer = (LinearLayout) findViewById(ViewIds.htmlContainer);

				webView = (WebView) findViewById(ViewIds.dialog_html);
				webView.getSettings().setDatabaseEnabled(false);
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.setBackgroundResource(ColorIds.guide_bg);
				// The mixed-content setting exists only from API 21, so older devices skip the
				// call.
				if (Build.VERSION.SDK_INT > 20) {
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				if (html) {
					if (msg != null) {
						scrollView.setVisibility(View.GONE);
						htmlContainer.setVisibility(View.VISIBLE);
						webView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
					}
				} else {
					final TextView textView = (TextView) findViewById(ViewIds.dialog_text);
					// A null msg, as in a url-only intent, shows as an empty line, and a newline
					// is appended in every case.
					String msg2 = (msg != null ? msg : "") + '\n';
					scrollView.setVisibility(View.VISIBLE);
					htmlContainer.setVisibility(View.GONE);
					textView.setText(msg2);
				}


			}
		} catch (Throwable t) {
			// A setup failure is only logged, and the screen stays open in whatever state it had
			// reached.
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void onDestroy() {
		getLogger().warning("destroying DialogActivity. Ignore any 'lost' warning--there's an Android bug with Dialog theme in 3.1");
		try {
			if (receiver3 != null) {
				unregisterReceiver(receiver3);
				receiver3 = null;
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		getLogger().info("finishing DialogActivity.");
		super.finish();
	}

	@Override
	public void onContentReady() {
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (getApp().isGoogleTv() && event != null && (isNavigationKey(event) || event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER)) {
			// Only up and down can scroll, so left, right and center always close the dialog.
			// Example: DPAD_DOWN with visible text that can still move is passed on, but DPAD_DOWN
			// on short text that fits closes the dialog.
			boolean mightScroll = event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP ||
					event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN;
			ScrollView textScroll = (ScrollView) findViewById(ViewIds.textScrollView);
			// close the dialog unless the key can scroll the web view or the visible text
			if (mightScroll && (canWebViewScroll(webView, View.FOCUS_UP) ||
					canWebViewScroll(webView, View.FOCUS_DOWN) ||
					(textScroll != null && textScroll.getVisibility() == View.VISIBLE &&
					(textScroll.canScrollVertically(-1) || textScroll.canScrollVertically(1))))) {
				return super.dispatchKeyEvent(event);
			} else {
				finish();
				// Returning true consumes the key so it is not also handled after the close.
				return true;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
