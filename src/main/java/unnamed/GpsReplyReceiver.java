/*
 * Broadcast receiver tied to one teams onboarding screen: each broadcast it receives is logged and
 * answered by calling OnboardPage6TeamsActivity.reloadTeams on that screen. Any failure is logged
 * as severe and kept from leaving onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

import java.util.logging.Level;

public class GpsReplyReceiver extends BroadcastReceiver {

	final OnboardPage6TeamsActivity activity;
	
	public GpsReplyReceiver(OnboardPage6TeamsActivity listFragment) {
		super();
		this.activity = listFragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			activity.getLogger().info("Got gps request reply, refreshing");
			
			OnboardPage6TeamsActivity.reloadTeams(activity);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}
	
}
