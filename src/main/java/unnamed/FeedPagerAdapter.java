package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.FeedActivity;
import com.zalsavan.gtv.activity.feed.FeedFragment;

/**
 * Supplies the feed activity's two feed fragments, one per FRAGS entry, and keeps a reference to
 * each instance the pager hands back. The page count decides whether both pages or only one page
 * is offered. When a page is instantiated for the first time at the activity's saved tab index,
 * that tab is selected, so the initial tab is restored once its fragment exists.
 */
public class FeedPagerAdapter
	extends FragmentPagerAdapter
{
		
	final FeedActivity activity;
	private FeedFragment highlightsFragment;
	private FeedFragment feedFragment;
	

	public FeedPagerAdapter(FeedActivity activity, FragmentManager fm)
	{
		super( fm );
		this.activity = activity;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Object obj = super.instantiateItem(container, position);
				
		FeedFragment frag = (FeedFragment)obj;
		
		// A position matching neither FRAGS entry is logged and never counts as new.
		boolean isNew = true;
		
		if (FeedActivity.FRAGS.FEED.getIndex()==position)
		{
			isNew = null==feedFragment;
			feedFragment = frag;
		}
		else if (FeedActivity.FRAGS.HIGHLIGHTS.getIndex()==position)
		{
			isNew = null==highlightsFragment;
			highlightsFragment = frag;
		}
		else
		{
			isNew = false;
			activity.getLogger().severe("unknown fragment requested for pos: "+position );
		}
		
		// Each instantiated page's web view, if it has one, logs its focus changes.
		WebView wv = frag.getWebView();
		if ( wv!=null )
			wv.setOnFocusChangeListener(new FocusLogListener( activity ) );
		
		// Only the first instance in each slot triggers selection, so later re-instantiation does
		// not jump back to the saved tab.
		if (isNew &&
				position==FeedActivity.getTabIndex(activity) )
		{
			activity.getLogger().info( "setting initial to: "+FeedActivity.getTabIndex(activity));
			FeedActivity.selectTab(activity, FeedActivity.getTabIndex(activity));
		}
		
		return obj;
	}


	@Override
	public Fragment getItem( int pos )
	{
		FeedFragment frag = null;
		
		if (FeedActivity.FRAGS.FEED.getIndex()==pos)
		{
			frag = new FeedFragment();
			frag.setFrag( FeedActivity.FRAGS.FEED );
		}
		else
		if (FeedActivity.FRAGS.HIGHLIGHTS.getIndex()==pos)
		{
			frag = new FeedFragment();
			frag.setFrag( FeedActivity.FRAGS.HIGHLIGHTS );
		}
		else
			activity.getLogger().severe("unknown feed item requested for: "+pos );
		
		return frag;
	}


	@Override
	public int getCount()
	{
		App app = activity.getApp();
		
		// Both pages require Google to be reachable and either a large no-touch device or an
		// activity that is not large-screen; otherwise only one page is offered, for example on a
		// large touch screen.
		int cnt = app.isGoogleReachable() &&
				( app.isLargeNoTouchDevice2() ||
					!app.isLargeScreenActivity( (Activity)activity.getActivityContext() ) )?
			FeedActivity.FRAGS.values().length : 1;
		
		return cnt;
	}

	
	@Override
	public CharSequence getPageTitle(int pos)
	{
		CharSequence title = "???";
		
		if (FeedActivity.FRAGS.FEED.getIndex()==pos)
			title = buildTitle( "FEED" );
		else
		if (FeedActivity.FRAGS.HIGHLIGHTS.getIndex()==pos)
			title = (activity.getApp().isSignedIn() ? buildTitle( "HIGHLIGHTS" ) : buildTitle( "HIGHLIGHTS" ));
		
		return title;
	}
	
		
	
	/**
	 * Returns the text unchanged, as a plain string.
	 */
	private String buildTitle( String text )
	{
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append( text );
		
		return sb.toString();
	}
		
	
	/**
	 * Returns the last fragment recorded by instantiateItem for that position, or null before one
	 * exists or for an unknown position.
	 */
	public FeedFragment getFragment( int position )
	{
		FeedFragment frag = null;
		
		if (FeedActivity.FRAGS.FEED.getIndex()==position)
			frag = feedFragment;
		else
		if (FeedActivity.FRAGS.HIGHLIGHTS.getIndex()==position)
			frag = highlightsFragment;
		
		return frag;
	}
}
