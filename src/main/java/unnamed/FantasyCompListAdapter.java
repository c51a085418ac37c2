package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;
import com.zalsavan.gtv.data.FantasySite;

import java.util.logging.Level;

/**
 * Builds rows for a fragment's competition items, backed by the fragment's own mTeamItems list.
 * For each row it looks up the current competition from the service by id and falls back to the
 * item's stored reference only for placeholders. It then fills in the title, subtitle, alignment,
 * colour and an optional separator showing the site title. Row views are reused: each newly
 * inflated view gets a FantasyRowHolder in its tag, and the holder's clickable area forwards
 * clicks and keys to the fragment's listeners.
 */
public class FantasyCompListAdapter
	extends ArrayAdapter<FantasyCompItem>
{
	final FantasyCompListFrag frag;
		
	public FantasyCompListAdapter(FantasyCompListFrag frag, Context context )
	{
		super( context, LayoutResources.fantasy_list_item, frag.mTeamItems );
		
		this.frag = frag;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Returned as it stands when a step fails, so a row may come back unfilled, or null if
		// inflating threw.
		View retval = null;
		
		try
		{
			View v = view;
	
			if ( v==null )
			{
				LayoutInflater vi = (LayoutInflater)
						getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				v = vi.inflate( LayoutResources.fantasy_list_item, null );
				retval = v;
				
				bindHolder( v );
			}
			
			retval = v;
			
			if ( v!=null )
			{
				FantasyCompItem item;
				
				// a row whose item cannot be read is returned as it is
				try
				{
					item = frag.mTeamItems.get( position );
				}
				catch ( Throwable t )
				{
					return retval;
				}
				
				FantasyRowHolder holder = (FantasyRowHolder)v.getTag();
				
				IService service = frag.getService();
				
				// Without a service the row is returned with whatever text it already held.
				if ( service!=null )
				{
					// The item's own FantasyTeamRef is used only for placeholder items the service
					// does not know.
					FantasyTeamRef comp = service.getGameEntry( item.competitionId );
					if ( comp==null )
					{
						if ( item.isPlaceholder() )
							comp = FantasyCompItem.getCompetition(item);
					}
				
					if ( comp!=null )
					{
						String teamName = this.getTeamName( comp );
						if ( teamName.length()==0 )
							teamName = "(unnamed)";
						
						holder.title.setText( teamName );
						
						holder.subtitle.setText(this.buildTitle( comp ), TextView.BufferType.SPANNABLE );
						
						// A competition needing reconnection gets a right-aligned title. The
						// colour is reset to the selector on every bind because a recycled view
						// may still carry the red set below.
						if ( frag.isNeedReconnect( comp ) )
							holder.title.setGravity( Gravity.RIGHT );
						else
							holder.title.setGravity( Gravity.LEFT );
						
						holder.title.setTextColor( frag.getResources().getColorStateList( DrawableIds.text_selector ) );
						
						// Only rows flagged as the first of a group show the separator and site
						// title. The separator's top margin is 0 for position 0 and the
						// list_sep_top_margin dimension otherwise.
						if ( item.showSeparator )
						{
							holder.separator.setVisibility( View.VISIBLE );
							holder.compTitle.setVisibility( View.GONE );
							
							FantasySite site = service.getFantasySite(comp.getSiteId(),comp.getCompetitionId() );
							if ( site!=null )
								holder.siteTitle.setText( site.getTitle() );
							
							if ( frag.isNeedReconnect( comp ) )
								holder.title.setTextColor( frag.getResources().getColor( ColorIds.red ) );
								
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.separator.getLayoutParams();
							if ( params!=null )
							{
								if ( position==0 )
									params.topMargin = 0;
								else
									params.topMargin = frag.getResources().getDimensionPixelSize( DimensionIds.list_sep_top_margin );
							}
						}
						else
							holder.separator.setVisibility( View.GONE );
					}
				}
			}
		}
		catch ( OutOfMemoryError e )
		{
			// Requests garbage collection before handing the error to the activity; the row then
			// returned may be null or only partly filled.
			System.gc();
			System.gc();
			
			AbstractActivity activity = frag.getFragsActivity();
			if ( activity!=null )
				activity.handleOutOfMemory( e );
		}
		catch ( Throwable t )
		{
			frag.getLogger().log( Level.SEVERE, "Cannot handle: ", t );
		}
		
		return retval;
	}
	
	
	private void bindHolder( View v )
	{
		// Caches the row's child views once per inflated view and wires the clickable area to the
		// fragment's click and key listeners, so recycled views reuse both.
		FantasyRowHolder result = new FantasyRowHolder();
		
		result.separator = v.findViewById( ViewIds.separator );
		result.title = (TextView)v.findViewById( ViewIds.title );
		result.subtitle = (TextView)v.findViewById( ViewIds.subtitle );
				
		result.selectableItem = (RelativeLayout)v.findViewById( ViewIds.selectable_item );
		result.selectableItem.setClickable( true );
		result.selectableItem.setFocusable( true );
		result.selectableItem.setOnClickListener( frag.mClickListener );
		result.selectableItem.setOnKeyListener( frag.mKeyListener );
		
		result.compTitle = (TextView)v.findViewById( ViewIds.comp_title );
		result.siteTitle = (TextView)v.findViewById( ViewIds.site_title );

		v.setTag( result );
		
		// The competition title starts hidden, and getView never makes it visible.
		result.compTitle.setVisibility( View.GONE );
	}

	
	private String getTeamName(FantasyTeamRef comp)
	{		
		if ( comp.getId()!=-1 )
			if ( comp.getId()==-2 )
				;
		
		return comp.getName();
	}
	
	
	/**
	 * Uses the league name alone unless the league is eliminated. In that case a space and "
	 * Season Over" are appended and coloured red from just after the space; for example, "Alpha"
	 * becomes "Alpha    Season Over" with red from index 6 to the end.
	 */
	private SpannableString buildTitle(FantasyTeamRef league)
	{
		StringBuilder league_title = new StringBuilder(league.getLeagueName());
		
		SpannableString s;
		
		if ( !league.isEliminated() )
		{
			s = new SpannableString(league_title.toString());
		}
		else
		{
			league_title.append(" ");
			int start_span = league_title.length();
			s = new SpannableString(league_title.toString()+"   Season Over");
			
			s.setSpan(new ForegroundColorSpan(0xFFFF0000), start_span, s.length(), 0);
		}
		
		return s;
	}
	
}
