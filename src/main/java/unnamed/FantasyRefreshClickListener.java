package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyActivity;

/**
 * Opens the fantasy competitions list when the get-started button is clicked.
 */
public class FantasyRefreshClickListener
	implements View.OnClickListener
{
	final FantasyActivity activity;
	
	public FantasyRefreshClickListener(FantasyActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.launchFantasyCompetitions();
		
	}


}
