package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.FeedActivity;

import java.util.logging.Level;

/**
 * Logs every focus change of a view with its id, class name and new focus state, and catches
 * anything the logging throws.
 */
public class FocusLogListener
	implements View.OnFocusChangeListener
{
	final FeedActivity activity;
	
	FocusLogListener( FeedActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		try
		{
			activity.getLogger().info( "view "+view.getId()+"."+view.getClass().getSimpleName()+" hasFocus: "+hasFocus );
		}
		catch( Throwable t )
		{
			activity.getLogger().log( Level.SEVERE, "problem: ", t );
		}
	}
}
