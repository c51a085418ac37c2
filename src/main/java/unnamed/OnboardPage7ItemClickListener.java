/*
 * Item click handler for the league list. The position reported for the tapped row goes straight
 * to toggleLeague, with no catch around it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;

public class OnboardPage7ItemClickListener implements AdapterView.OnItemClickListener {

	final OnboardPage7LeaguesActivity activity;
	
	public OnboardPage7ItemClickListener(OnboardPage7LeaguesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OnboardPage7LeaguesActivity.toggleLeague(activity, position);
	}

}
