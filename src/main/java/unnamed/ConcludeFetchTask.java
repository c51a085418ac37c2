package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

/**
 * Reads the favorite count from the service in the background and hands it to a listener on the
 * main thread, wrapped as the page of a GameRequest. Listener and activity are held weakly. The
 * background read is skipped when the activity is gone or destroyed, and delivery is skipped only
 * when the activity is gone.
 */
public class ConcludeFetchTask
	extends AsyncTask<Void, Void, Integer>
	{
		final WeakReference<FetchListener> listenerRef;
		final WeakReference<AbstractActivity> activityRef;
		
		private final IService service;
		
		
		public ConcludeFetchTask( FetchListener listener, IService service, AbstractActivity activity )
		{
			this.listenerRef = new WeakReference( listener );
			this.activityRef = new WeakReference( activity );
			this.service = service;
		}


		@Override
		protected Integer doInBackground(Void[] p1)
		{
			return fetch( p1 );
		}
		
		protected Integer fetch(Void[] p1)
		{
			// -1 marks a read that was skipped or threw.
			int count = -1;
			
			AbstractActivity activity = getActivity();

			if ( !(activity==null || activity.isDestroyed()) )
			{
				try
				{
					count = service.getFavoriteCount();
				}
				catch ( Throwable t )
				{
					activity.getLogger().log( Level.SEVERE, "problem: ", t );
				}
			}
			
			return count;
		}
		
		
		public AbstractActivity getActivity()
		{
			return activityRef.get();
		}
		

		@Override
		protected void onPostExecute( Integer result )
		{
			deliverResult( result );
		}
		
		protected void deliverResult( Integer result )
		{
			AbstractActivity activity = getActivity();
			
			if ( activity!=null )
			{
				try
				{
					FetchListener listener = listenerRef.get();
					if ( listener!=null )
					{
						// The count travels as the request's page; for example, 3 favorites gives
						// setPage(3).
						GameRequest req = new GameRequest( null );
						req.setPage( result );
						listener.onConcludeFetch( req );
					}
					
					// A count of 0 asks the app for a sync, and this happens even when the
					// listener has been collected.
					if (result == 0) {
							activity.getApp().setSyncRequested(true);
						}

				}
				catch ( Throwable t )
				{
					activity.getLogger().log( Level.SEVERE, "problem: ", t );
				}
			}
		}
	}
