/*
 * Loads the fantasy competitions list off the main thread by running a FantasyCompetitionsRequest
 * through the activity's service, then refreshes the list back on the main thread. The activity is
 * held only weakly, and each phase first checks that it still exists and is not destroyed.
 * onPreExecute shows progress. load returns the request's code, or -1 when there is no service or
 * the request throws. finish shows an error for a failed code, updates the list, clears the
 * activity's load task and hides progress.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.fantasy.FantasyCompetitionsActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

		// asynch load of competitions
		//
		public class CompetitionsLoadTask
			extends AsyncTask<Void, Void, Integer>
			{
				/**
				 * Weak so that a pending task does not keep a finished activity in memory.
				 */
				final private WeakReference<FantasyCompetitionsActivity> activityRef;

				public CompetitionsLoadTask( FantasyCompetitionsActivity activity )
				{
					this.activityRef = new WeakReference( activity );
				}


				@Override
				protected void onPreExecute()
				{
					FantasyCompetitionsActivity activity = activityRef.get();
					
					if ( !(activity==null || activity.isDestroyed()) )
						activity.updateProgress( true );
				}

				
				@Override
				protected Integer doInBackground(Void[] p1)
				{
					return load( p1 );
				}


				protected Integer load( Void[] p1 )
				{
					FantasyCompetitionsActivity activity = activityRef.get();
					
					// Stays null when the activity is gone; finish then does nothing, since it
					// makes the same check.
					Integer result = null;
					
					if ( !(activity==null || activity.isDestroyed()) )
					{
						IService service = activity.getService();
						// A missing service gives -1, so finish reports the load as failed.
						if ( service==null )
							result = -1;
						else
						{
							try
							{
								FantasyCompetitionsRequest req = new FantasyCompetitionsRequest( activity.getApp(),
									service );

								result = req.execute2();
							}
							catch ( Throwable t )
							{
								activity.getLogger().log( Level.SEVERE, "problem: ", t );

								result = -1;
							}
						}
					}
					
					return result;
				}


				@Override
				protected void onPostExecute( Integer result )
				{
					finish( result );
				}


				protected void finish( Integer result )
				{
					FantasyCompetitionsActivity activity = activityRef.get();
					
					if ( !(activity==null || activity.isDestroyed()) )
					{
						try
						{
							// A null or non-zero code counts as failure. The message appears only
							// while the activity is visible, but the list is updated either way.
							if ( ( result==null ||
									result!=0 ) &&
									activity.isVisibleOnScreen() )
							{
								activity.showResultRes( StringResources.unable_to_update,
									StringResources.pls_try_again_later );
							}
							
							FantasyCompetitionsActivity.updateList( activity );
						}
						catch ( Throwable t )
						{
							activity.getLogger().log( Level.SEVERE, "problem: ", t );
						}	
						finally
						{
							// In finally, so the load task slot is cleared and progress is hidden
							// even when showing the message or updating the list throws.
							FantasyCompetitionsActivity.setLoadTask( activity, null );

							activity.updateProgress( false );
						}
							
					}
				}
			}
