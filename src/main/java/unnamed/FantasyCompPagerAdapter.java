package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalsavan.gtv.activity.fantasy.FantasyActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

/**
 * Supplies one FantasyCompListFrag page per competition in the given list and keeps a
 * position-to-fragment map of the pages the pager has instantiated. The map is filled in
 * instantiateItem and emptied in destroyItem, so getFragment returns null for pages that are not
 * currently alive. refreshCurrentPage uses this map to refresh only the page the activity's pager
 * is showing.
 */
public class FantasyCompPagerAdapter
	extends FragmentPagerAdapter
{
	final FantasyActivity activity;
	private final List<FantasyTeam> competitions;
	
	final HashMap<Integer, FantasyCompListFrag> fragmentMap = new HashMap();

	
	public FantasyCompPagerAdapter(FantasyActivity activity, FragmentManager fm, List comps)
	{
		super( fm);
		
		this.activity = activity;
		this.competitions = comps;
	}


	@Override
	public int getCount()
	{
		return competitions.size();
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The base class may return a fragment the manager still holds rather than calling
		// getItem, so the map is updated on every instantiation.
		Object obj = super.instantiateItem(container, position);
		
		FantasyCompListFrag frag = (FantasyCompListFrag)obj;
		
		fragmentMap.put( position, frag );
		
		return obj;
	}


	@Override
	public Fragment getItem( int pos )
	{
		Fragment frag = (pos<competitions.size() ? new FantasyCompListFrag( competitions.get( pos ) ) : null );
		
		return frag;
	}


	@Override
	public void destroyItem( ViewGroup container, int position, Object object )
	{
		fragmentMap.remove( position );
		
		super.destroyItem( container, position, object );
	}


	@Override
	public CharSequence getPageTitle(int pos)
	{
		CharSequence title = "???";
		
		if ( pos<competitions.size() )
			title = competitions.get( pos ).getTitle();
		
		return title;
	}


	@Override
	public long getItemId(int pos)
	{
		// Page ids are competition ids, or -1 past the end of the list.
		long id = -1;
		
		if ( pos<competitions.size() )
			id = competitions.get( pos ).getId();
		
		return id;
	}
	
	
	@Override 
	public int getItemPosition(Object item)
	{
        FantasyCompListFrag frag = ((FantasyCompListFrag)item);
        // A fragment whose competition is no longer in the list reports POSITION_NONE, so the
        // pager drops it on the next notifyDataSetChanged; otherwise it moves to its competition's
        // new index.
        int index = competitions.indexOf( frag.getCompetition() );
		
        if ( index<0 )
            index = POSITION_NONE;
			
        return index;
    }


	public BaseTabFragment getFragment( int pos )
	{
		return fragmentMap.get( pos );
	}

	
	public int refreshCurrentPage()
	{
		int pos = 0;
		
		try
		{
			pos = FantasyActivity.getViewPager( activity ).getCurrentItem();
			
			// The current item must be below the page count, and a position with no
			// tracked fragment is skipped; 0 is returned if reading the pager throws.
			if ( pos>=0 &&
					pos<getCount() )
			{
				BaseTabFragment frag = getFragment( pos );
				if ( frag!=null )
					frag.doRefresh( false );
			}
		}
		catch ( Throwable t )
		{
			activity.getLogger().log( Level.SEVERE, "Cannot handle: ", t );
		}
		
		return pos;
	}
}
