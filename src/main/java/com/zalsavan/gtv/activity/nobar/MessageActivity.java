/*
 * Shows one alert's HTML, identified by id and text from the intent, in a web view with an OK
 * button. Once the service is available it asks the service to remove that alert. Each resume
 * records a page view under the alert id.
 */
package com.zalsavan.gtv.activity.nobar;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.zalsavan.gtv.IService;

import unnamed.LayoutResources;
import unnamed.MessageCloseListener;
import unnamed.MessageWebViewClient;
import unnamed.ViewIds;

public class MessageActivity extends AbstractNoActionBarActivity {

	private String messageHtml;
	private int messageId = -1;
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.message_dialog);
		messageId = getIntent().getIntExtra("MSG_ID", -1);
		messageHtml = getIntent().getStringExtra("MSG_STR");
		// A missing id (-1) or HTML cancels the result and finishes; the log line is skipped while
		// the app suppresses errors.
		if (messageId == -1 || messageHtml==null) {
			if (!getApp().isSuppressingErrors()) {
				getLogger().severe("msg activity cannot get msg id or str from intent");
			}
			setResult(RESULT_CANCELED);
			finish();
		}

		final Button ok = (Button) findViewById(ViewIds.message_ok);
		ok.setOnClickListener(new MessageCloseListener(this));
		showMessageHtml();
	}

	@Override
	public void doRefresh() {
	}
	
	private void showMessageHtml() {
		final WebView messageHtmlView = (WebView) findViewById(ViewIds.message_html);
		messageHtmlView.setWebViewClient(new MessageWebViewClient(this, null));
		messageHtmlView.getSettings().setDatabaseEnabled(false);
		messageHtmlView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		messageHtmlView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		messageHtmlView.loadDataWithBaseURL(null, messageHtml, "text/html", "utf-8", null);
		// The mixed-content setting exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT > 20) {
			messageHtmlView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	@Override
	public void onContentReady() {
		IService service = getService();
		if (service != null) {
			// messageId is still -1 here if the intent lacked it.
			service.removeAlert(messageId);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Example: alert id 7 is tracked as /message/7.
		getApp().trackPageView("/message/" + messageId);
	}
}
