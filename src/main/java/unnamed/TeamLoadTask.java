/*
 * Loads recommended teams in the background for the teams onboarding screen. doInBackground, off
 * the UI thread, builds a token from the query and runs a SocialRecommendPrefsRequest. It stores
 * the response as a string on the activity and wraps the result and status in a LeagueSelection.
 * onPostExecute, on the UI thread, passes that to applyResult, which updates the activity and
 * calls showTeams.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class TeamLoadTask extends AsyncTask<Void, Void, LeagueSelection> {

	private final String query;
	/**
	 * Held weakly so the task does not keep the activity alive; each step re-reads it and skips
	 * its work once it is gone.
	 */
	private final WeakReference<OnboardPage6TeamsActivity> activityRef;
	
	public TeamLoadTask(String query, OnboardPage6TeamsActivity requestingActivity) {
		this.query = query;
		this.activityRef = new WeakReference<OnboardPage6TeamsActivity>(requestingActivity);
	}

	@Override
	protected LeagueSelection doInBackground(Void... params) {
		OnboardPage6TeamsActivity ctx = this.activityRef.get();
		
		LeagueSelection importable = null;
		
		if (ctx == null) {
			importable = new LeagueSelection(null, -1);
			return importable;
		}
		
		try {
			String code = ctx.getApp().getFacebookManager().buildAuthToken(query);
			
			SocialRecommendPrefsRequest req = new SocialRecommendPrefsRequest(ctx.getApp(), ctx.getService(), code);
			req.execute2();
			
			OnboardPage6TeamsActivity.setSocialPrefsJson(ctx, req.getResponse().toString());
			
			importable = new LeagueSelection(req.checkResult(), req.getStatus());
		} catch (Throwable e) {
			ctx.getLogger().log(Level.SEVERE, "cannot handle: ", e);
			
			// Every path returns a non-null LeagueSelection, so applyResult can read its fields
			// without a null check.
			importable = new LeagueSelection(null, -1);
		}
		
		return importable;
	}
	
    @Override
    protected void onPostExecute(LeagueSelection importable) {
    	applyResult(importable);
    }
	
	protected void applyResult(LeagueSelection importable) {
		OnboardPage6TeamsActivity ctx = this.activityRef.get();
		
		if (ctx != null) {
			try {
				// A count of 0 stores the result items as the social teams, sets the no-social-id
				// flag, and reloads the adapter's selected ids from the app's favorite teams;
				// showTeams runs either way.
				if (importable.count == 0) {
					OnboardPage6TeamsActivity.setSocialTeams(ctx, importable.items);
					OnboardPage6TeamsActivity.setNoSocialId(ctx, true);
					OnboardPage6TeamsActivity.getAdapter(ctx).setSelectedIds(ctx.getApp().getFavoriteTeamIds());
				}
				
				ctx.showTeams(importable);
			} catch (Throwable e) {
				ctx.getLogger().log(Level.SEVERE, "cannot handle: ", e);
			}
		}
	}
}
