/*
 * An EditText that asks the keyboard for a Done action key and clears the no-enter flag that
 * multi-line text fields set, so the action key still shows.
 */
package com.zalsavan.gtv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultilineDoneEditText extends EditText {


	public MultilineDoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public MultilineDoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MultilineDoneEditText(Context context) {
		super(context);
	}


	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection conn = super.onCreateInputConnection(outAttrs);
		int imeActions = outAttrs.imeOptions&0xff;
		// 6 is IME_ACTION_DONE; an action sharing any bit with it is XORed out and replaced, so 2
		// or 5 becomes 6 while 0 or 1 stays.
		if ((imeActions&6) != 0) {
		    outAttrs.imeOptions ^= imeActions;
		    outAttrs.imeOptions |= 6;
		}
		if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
		    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return conn;
	} // onCreateInputConnection

} // MultilineDoneEditText
