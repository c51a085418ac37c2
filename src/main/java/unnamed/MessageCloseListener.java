/*
 * Finishes the message activity when the view this listener is set on is clicked.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.MessageActivity;

public class MessageCloseListener implements View.OnClickListener {
	final MessageActivity activity;
	
	public MessageCloseListener(MessageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
