/*
 * Web view client for the standings screen that passes the hosting activity to
 * ZalsavanWebViewClient and keeps the standings activity in a field.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.StandingsActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

public class StandingsWebViewClient extends ZalsavanWebViewClient {

	final StandingsActivity activity;

	public StandingsWebViewClient(final StandingsActivity activity, final AbstractActivity webActivity) {
		super(webActivity);
		this.activity = activity;
	}

}
