package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends a FantasyDisconnectRequest for one competition and season in the background. When the
 * request succeeds, it updates the service's sort order and asks the app for a fantasy sync. The
 * activity is held weakly and checked before each phase. Progress is shown before the request;
 * afterwards the activity refreshes and hides progress, and a non-zero code shows a cannot-contact
 * message while the activity is visible.
 */
class PageLoadTask 
	extends AsyncTask<Void, Void, Integer>
	{
		private final int seasonId;
		private final int competitionId;
		private final WeakReference<AbstractActivity> activityRef;
		
		public PageLoadTask(int compId, AbstractActivity activity, int seasonId)
		{
			competitionId = compId;
			activityRef = new WeakReference(activity);
			this.seasonId = seasonId;
		}
		
		@Override
		protected void onPreExecute()
		{
			AbstractActivity activity = activityRef.get();
            
			if ( !(activity==null || activity.isDestroyed()) )
				activity.updateProgress( true );
		}

		@Override
		protected Integer doInBackground(Void[] p1)
		{
			return load( p1 );
		}
		
		protected Integer load(Void[] p1)
		{
			AbstractActivity activity = activityRef.get();
			
			// -1 remains when the activity is gone or the request throws, and finish treats it as
			// failure.
			Integer response = -1;
			
			if ( !(activity==null || activity.isDestroyed()) )
			{
				App app = activity.getApp();
				IService service = activity.getService();
				Logger logger = activity.getLogger();
				
				try
				{
					FantasyDisconnectRequest req = new FantasyDisconnectRequest( app, competitionId, seasonId );
					response = req.execute2();
					
					// Local updates follow only a successful request and need a bound service.
					if ( req.isOk() &&
							service!=null )
					{
						service.updateSortOrder( competitionId, seasonId );

						app.requestFantasySync();
					}
				}
				catch ( Throwable t )
				{
					logger.log( Level.SEVERE, "problem: ", t );
				}
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			finish( result );
		}
		
		protected void finish(Integer result)
		{
			AbstractActivity activity = activityRef.get();
			
			if ( !(activity==null || activity.isDestroyed()) )
			{
				try
				{
					// Refreshing and hiding progress follow whatever the code, so the screen
					// reflects the server state after both success and failure.
					if ( result!=0 &&
							activity.isVisibleOnScreen() )
					{
						activity.showStatusRes( "Cannot Contact Server", StringResources.pls_try_again_later );
					}
					
					activity.doRefresh();
					
					activity.updateProgress( false );
				}
				catch ( Throwable t )
				{
					activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t );
				}
			}
		}
	}
