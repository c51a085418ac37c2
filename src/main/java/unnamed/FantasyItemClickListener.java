package unnamed;

import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;

import java.util.logging.Level;

/**
 * Maps a clicked row view back to its list position and passes that position to the fragment's
 * item selection, logging any failure instead of throwing.
 */
public class FantasyItemClickListener
	implements View.OnClickListener
{
	final FantasyCompListFrag frag;
	
	public FantasyItemClickListener(FantasyCompListFrag frag)
	{
		this.frag = frag;
	}
	@Override
	public void onClick(View vu)
	{
		if ( vu!=null )
		{
			try
			{
				int graspedItem = this.frag.mListView.getPositionForView( vu );
				// Views the list cannot place, reported as INVALID_POSITION or negative, are
				// ignored.
				if ( graspedItem!=ListView.INVALID_POSITION &&
						graspedItem>=0 &&
						graspedItem<=frag.mTeamItems.size() )
				{
					frag.handleItemSelection(graspedItem);
				}
			}
			catch ( Throwable t )
			{
				frag.getLogger().log( Level.SEVERE, "Cannot click fantasy comp list: ", t );
			}
		}
	}

}
