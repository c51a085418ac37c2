package unnamed;

import android.support.v4.view.ViewPager;

import com.zalsavan.gtv.activity.fantasy.FantasyActivity;

import java.util.logging.Level;

/**
 * On each page switch, refreshes the newly current fantasy page and passes the position returned
 * by refreshCurrentPage to setFantTabIndex.
 */
public class FantasyPageChangeListener
	extends ViewPager.SimpleOnPageChangeListener
	{
		final FantasyActivity activity;
		
		public FantasyPageChangeListener(FantasyActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected( int pos )
		{
			try
			{
				// refreshCurrentPage returns 0 when reading the pager throws, so 0 is stored in
				// that case.
				int compId = FantasyActivity.getPagerAdapter( activity ).refreshCurrentPage();
				
				activity.getLogger().info( "selected page: "+pos );
				
				activity.getApp().setFantTabIndex(compId);
			}
			catch ( Throwable t )
			{
				activity.getLogger().log( Level.SEVERE, "problem: ", t );
			}
		}
	}
