/*
 * Site update task for the teams screen. It shows an in-progress message before the update and,
 * once the update is done, refreshes the team rows only when the inherited updated flag is set.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;
import com.zalsavan.gtv.data.FantasySite;

public class TeamsUpdateTask extends FantasySiteUpdateTask {

	final SettingsFantasyTeamsActivity activity;

	public TeamsUpdateTask(SettingsFantasyTeamsActivity activity, FantasySite site, AbstractActivity abstractActivity) {
		super(site, abstractActivity);
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showSuccessMessage("Updating in progress...", "");
	}
	
	
	protected void onUpdateFinished(Integer iUpdateErrorCode) {
		// The base class's finishing work runs before the row refresh below.
		super.onPostExecute(iUpdateErrorCode);

		// refresh rows only if something was updated
		if (updated) {
			SettingsFantasyTeamsActivity.refreshRows(activity);
		}
	}

	@Override
	protected void onPostExecute(Integer iUpdateErrorCode) {
		this.onUpdateFinished(iUpdateErrorCode);
	}
}
