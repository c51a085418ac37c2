/*
 * An expandable list that, while shown, answers left and right focus searches with null so no
 * sideways focus target is found through it, and logs each focus search and next-left lookup.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalsavan.gtv.App;

import java.util.logging.Logger;

/**
 * Blocks left and right focus searches while shown.
 *
 */
public class UpDownFocusingExpandableListView extends ExpandableListView {
	
	public UpDownFocusingExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public UpDownFocusingExpandableListView(Context context) {
		super(context);
	}
	
	@Override
	public int getNextFocusLeftId() {
		int nextFocus = super.getNextFocusLeftId();
		this.getLogger().info("next left: " + nextFocus);
		return nextFocus;
	}
	
	
	public Logger getLogger() {
		// Named after ExpandableListView rather than this class; its level is reset to
		// App.getLogLevel() when it differs.
		Logger logger = Logger.getLogger(ExpandableListView.class.getSimpleName());
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
	
	
	@Override
	public View focusSearch(View focused, int direction) {
		this.getLogger().info("focus search: " + direction);
		if (this.isShown() && (View.FOCUS_LEFT == direction || View.FOCUS_RIGHT == direction)) {
			return null; // no focus change sideways
		}
		// Up, down and any search while hidden go to ExpandableListView.
		return super.focusSearch(focused, direction);
	}

}
