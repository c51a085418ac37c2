package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyActivity;

/**
 * Forwards clicks on the refresh view to the activity's onRefreshClicked.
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
		activity.onRefreshClicked();
		
	}


}
