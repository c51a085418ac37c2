package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

/**
 * Tap handler for one team row: it finds the position of the row view it was built with in the
 * activity's list and toggles that team on the activity.
 */
class TeamRowClickListener implements View.OnClickListener {
	
	final View view;
	final TeamListAdapter adapter;
	
	TeamRowClickListener(TeamListAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		int position = OnboardPage6TeamsActivity.getTeamList(adapter.activity).getPositionForView(view);
		
		OnboardPage6TeamsActivity.toggleTeam(adapter.activity, position);
	}
}
