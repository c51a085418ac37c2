/*
 * A transparent WebView that is always focusable and, unless the App reports a large no-touch
 * device, also focusable in touch mode with a listener that takes focus on touch.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zalsavan.gtv.App;

import unnamed.FocusOnTouchListener;

/**
 * Focusable WebView that, on touch devices, also takes focus on touches.
 *
 */
public class FocusingWebView extends WebView {
	
	public FocusingWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configure(context);
	}


	public FocusingWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(context);
	}
	
	public FocusingWebView(Context context) {
		super(context);
		configure(context);
	}
	
	
	private void configure(Context context) {
		boolean isTouchEnabled = true;
		// With no application context touch stays enabled; otherwise that context must be an App
		// or the cast throws.
		if (context.getApplicationContext() != null) {
			App app = (App) context.getApplicationContext();
			isTouchEnabled = !app.isLargeNoTouchDevice2();
		}

		this.setFocusable(true);
		if (isTouchEnabled) {
			this.setFocusableInTouchMode(true);
			this.setOnTouchListener(new FocusOnTouchListener(this));
		}
		// Layout editor previews skip the transparent background.
		if (! isInEditMode()) {
			this.setBackgroundResource(android.R.color.transparent);
		}
	}
	
}
