/*
 * Turns a Spinner into a button: setOnClickListener only stores the listener, and performClick
 * calls it with this view and reports the click as handled, never opening the drop-down.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

public class FakeSpinDropView extends Spinner {
	private View.OnClickListener clickListener;

	public FakeSpinDropView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public FakeSpinDropView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FakeSpinDropView(final Context context) {
		super(context);
	}
	
	@Override
	public void setOnClickListener(final View.OnClickListener clickListener) {
		// Not passed to super, since AdapterView rejects click listeners.
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean performClick() {
		this.clickListener.onClick(this);
		return true;
	}

}
