/*
 * Starts a new TwitterRequestTokenTask on each click. The listener passes itself, which gives the
 * task access to the activity through its activity field.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

public class TwitterSignInClickListener implements View.OnClickListener {
	final SettingsTwitterOauthActivity activity;
    
    private TwitterSignInClickListener(final SettingsTwitterOauthActivity activity) {
        this.activity = activity;
    }

    public TwitterSignInClickListener(final SettingsTwitterOauthActivity activity, final CancelOauthClickListener access) {
        this(activity);
    }
	
	@Override
	public void onClick(View v) {
		new TwitterRequestTokenTask(this).execute();
	}
}
