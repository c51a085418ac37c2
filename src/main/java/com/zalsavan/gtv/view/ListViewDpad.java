/*
 * Skips full ListView measurement when the same width and height specs come back with the same
 * item count, using a map that measureAndCache fills after each real measure. Adding any child,
 * pressing D-pad up or calling clearCache empties the map, so the next measure runs through
 * ListView again. It also unwraps header adapters, and it logs rather than throws index and null
 * errors raised while drawing children.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsavan.gtv.App;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ListView that caches its measured size per measure spec.
 */
public class ListViewDpad extends ListView {
	/**
	 * Key is both specs joined by a space; value is {measured width, measured height, item count}
	 * as stored after a real measure.
	 */
	private Map<String, int[]> cache = new Hashtable<String, int[]>();

	public ListViewDpad(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ListViewDpad(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewDpad(final Context context) {
		super(context);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
		}
		
		// Checks only the event's own code; an up press empties the cache so the next measure is
		// fresh.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			this.clearCache();
		}
		
		// The key is still passed on, so ListView's normal D-pad handling runs.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final String key = this.cacheKey(widthMeasureSpec, heightMeasureSpec);
		
		try {
			int[] details = this.cache.get(key);
			// A missing entry, or exactly one child, forces a real measure.
			if (details == null || this.getChildCount() == 1) {
				this.measureAndCache(widthMeasureSpec, heightMeasureSpec);
			} else {
				int w = details[0];
				int h = details[1];
				int itemCount = details[2];
				// Reuse needs a positive height and an unchanged count: {480, 0, 12}, or a count
				// of 12 against 13 items, measures again.
				if (h > 0 && itemCount == this.getCount()) {
					this.setMeasuredDimension(w, h);
				} else {
					this.measureAndCache(widthMeasureSpec, heightMeasureSpec);
				}
			} 
		} catch (final Throwable e) {
			this.getLogger().log(Level.SEVERE, "problem with onMeasure: ", e);
		}
	}
	
	private String cacheKey(final int widthMeasureSpec, final int heightMeasureSpec) {
		final String key = widthMeasureSpec + " " + heightMeasureSpec;
		return key;
	}
	
	private void measureAndCache(final int widthMeasureSpec, final int heightMeasureSpec) {
		try {
			// Super runs first so the measured size read next belongs to these specs; if it
			// throws, nothing is stored.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int[] details = new int[]{this.getMeasuredWidth(), this.getMeasuredHeight(), this.getCount()};
			String key = this.cacheKey(widthMeasureSpec, heightMeasureSpec);
			// Stored under the same key onMeasure looks up, replacing any older entry for these
			// specs.
			this.cache.put(key, details);
		} catch (final Throwable e) {
			this.getLogger().log(Level.SEVERE, "problem with doOnMeasure: ", e);
		}
	}
	
	/**
	 * After this every spec is measured through ListView once before its size can be reused.
	 */
	public void clearCache() {
		this.cache.clear();
	}
	
	public Logger getLogger() {
		// The logger is named after the runtime class plus ":zalsavan", and every call resets its
		// level to App.getLogLevel() when they differ.
		final Logger logger = Logger.getLogger(this.getClass().getSimpleName() + ":zalsavan");
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
	
	@Override
	protected boolean addViewInLayout(final View child, final int index, final android.view.ViewGroup.LayoutParams params, final boolean preventRequestLayout) {
		// Each add path empties the cache, since a new child can change the measured size.
		this.clearCache();
		return super.addViewInLayout(child, index, params, preventRequestLayout);
	}
	
	@Override
	protected boolean addViewInLayout(final View child, final int index, final android.view.ViewGroup.LayoutParams params) {
		this.clearCache();
		return super.addViewInLayout(child, index, params);
	}
	
	@Override
	public void addView(final View child, final int width, final int height) {
		this.clearCache();
		super.addView(child, width, height);
	}
	
	@Override
	public void addView(final View child, final ViewGroup.LayoutParams params) {
		this.clearCache();
		super.addView(child, params);
	}
	
	@Override
	public void addView(final View child, final int index, final android.view.ViewGroup.LayoutParams params) {
		this.clearCache();
		super.addView(child, index, params);
	}
	
	@Override
	public void addView(final View child) {
		this.clearCache();
		super.addView(child);
	}
	
	@Override
	public void addView(final View child, final int index) {
		this.clearCache();
		super.addView(child, index);
	}
	
	
	/**
	 * ListView wraps its adapter when headers or footers exist; this returns the adapter inside
	 * that wrapper.
	 */
	public ListAdapter getGameListAdapter() {
		// With header views and an adapter set, the adapter is cast to HeaderViewListAdapter and its wrapped
		// adapter is returned. Otherwise the adapter is returned as is.
		ListAdapter listAdapter = (this.getHeaderViewsCount() > 0 && this.getAdapter() != null) || this.getAdapter() instanceof HeaderViewListAdapter? ((HeaderViewListAdapter) this.getAdapter()).getWrappedAdapter(): this.getAdapter();
		return listAdapter;
	}
	
	
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		try {
			// A caught exception is logged as a warning and the rest of this frame's child drawing
			// is skipped.
			super.dispatchDraw(canvas);
		} catch (final IndexOutOfBoundsException ex) {
			this.getLogger().warning("ignoring exception, assumed samsung list bug: " + ex);
		} catch (final NullPointerException ex) {
			this.getLogger().warning("ignoring exception, assumed hacked android list bug: " + ex);
		}
	}
	
	
	@Override
	public String toString() {
		// An untagged list prints "listViewDpad: null".
		return "listViewDpad: " + this.getTag();
	}
	
}
