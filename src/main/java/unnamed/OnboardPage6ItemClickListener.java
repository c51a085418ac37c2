/*
 * Item click handler for the team list. The position reported for the tapped row goes straight to
 * toggleTeam, with no catch around it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

public class OnboardPage6ItemClickListener implements AdapterView.OnItemClickListener {

	final OnboardPage6TeamsActivity activity;
	
	public OnboardPage6ItemClickListener(OnboardPage6TeamsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OnboardPage6TeamsActivity.toggleTeam(activity, position);
	}
	
}
