/*
 * Tap handler for one league row: it finds the position of the row view it was built with in the
 * activity's list and toggles that league on the activity.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;

class LeagueRowClickListener implements View.OnClickListener {
	
	final LeagueListAdapter adapter;
	final View view;
	
	LeagueRowClickListener(LeagueListAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		int position = OnboardPage7LeaguesActivity.getLeagueList(adapter.activity).getPositionForView(view);
		
		OnboardPage7LeaguesActivity.toggleLeague(adapter.activity, position);
	}
}
