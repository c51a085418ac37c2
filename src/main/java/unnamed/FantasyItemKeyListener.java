package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;

import java.util.logging.Level;

/**
 * Treats a released D-pad right key on a row as selecting that row, the same way a click does, but
 * only while the fragment has a service.
 */
public class FantasyItemKeyListener
	implements View.OnKeyListener
	{
		final FantasyCompListFrag frag;
		
		public FantasyItemKeyListener(FantasyCompListFrag frag)
		{
			this.frag = frag;
		}
		
		@Override
		public boolean onKey(View vu, int keyCode, KeyEvent ke)
		{
			// True only when a selection happened; returning false lets every other key continue
			// to the view's normal handling.
			boolean retval = false;
			
			try
			{
				if( ke.getAction() == KeyEvent.ACTION_UP &&
						keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
						frag.getService()!=null )
				{
					int graspedItem = frag.mListView.getPositionForView( vu );
					
					if (graspedItem!=ListView.INVALID_POSITION &&
							graspedItem>=0 &&
							graspedItem<=frag.mTeamItems.size() )
					{
						frag.handleItemSelection(graspedItem);
						retval = true;
					}
				}
			}
			catch ( Throwable t )
			{
				frag.getLogger().log( Level.SEVERE, "Cannot handle: ", t );
			}
			
			return retval;
		}
		
	}
