/*
 * Builds the rows of the favourite sports settings list from the activity's items and recycles
 * inflated rows through a FavSportsViewHolder kept in the row's tag. A new row gets its holder
 * filled once, and its selectable area is wired to the click, long-click and key listeners the
 * activity hands out. Every call then rebinds the separator, title, subtitle and alert icon from
 * the item at the given position. Out-of-memory errors go to the activity's handler, any other
 * failure is logged, and the row is returned either way.
 */
package unnamed;

import com.zalsavan.gtv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

public class FavSportsAdapter extends ArrayAdapter<FavSportsItem> {
	final SettingsFavSportsActivity activity;

	public FavSportsAdapter(SettingsFavSportsActivity activity, Context context) {
		super(context, R.layout.settings_fav_list_item, SettingsFavSportsActivity.getItems(activity));
		this.activity = activity;
	}

	@Override
	public View getView (int position, View row, ViewGroup parent) {
		try {
			// A recycled row already carries its holder and listeners, so inflation and wiring
			// happen only when no row is passed in.
			if(null == row) {
	    		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		row = inflater.inflate(R.layout.settings_fav_list_item, null);
	    		if(null == row) {
	    			return null;
	    		}
	    		FavSportsViewHolder holder = new FavSportsViewHolder();
	    		holder.separator = (TextView)row.findViewById(R.id.separator);
	    		holder.title = (TextView)row.findViewById(R.id.title);
	    		holder.subtitle = (TextView)row.findViewById(R.id.subtitle);
	    		holder.alertIcon = (ImageView)row.findViewById(R.id.alert_icon);
	    		holder.selectableItem = (RelativeLayout)row.findViewById(R.id.selectable_item);
	    		// The listeners returned by getSportsAdapter, getTeamsAdapter and
	    		// getPlayersAdapter are attached once per inflated row, not on every rebind.
	    		holder.selectableItem.setOnClickListener(SettingsFavSportsActivity.getSportsAdapter(activity));
	    		holder.selectableItem.setOnLongClickListener(SettingsFavSportsActivity.getTeamsAdapter(activity));
	    		holder.selectableItem.setOnKeyListener(SettingsFavSportsActivity.getPlayersAdapter(activity));
	    		row.setTag(holder);
	    	}

			FavSportsViewHolder holder = (FavSportsViewHolder)row.getTag();
	    	FavSportsItem model = SettingsFavSportsActivity.getItems(activity).get(position);
	        if(null == model.separator) {
	        	holder.separator.setVisibility(View.GONE);
	        } else {
	        	holder.separator.setVisibility(View.VISIBLE);
	        	holder.separator.setText(model.separator);
	        	// The first row's separator gets no top margin so the list starts flush, and later
	        	// separators get list_sep_top_margin: position 0 gives 0, and position 3 gives
	        	// that dimension in pixels. It is set on every bind because a recycled row keeps
	        	// the margin of whatever position it showed before.
	        	ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.separator.getLayoutParams();
	        	if(null != lp) {
	        		if(0 == position) {
	        			lp.topMargin = 0;
	        		} else {
		        		lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.list_sep_top_margin);
	        		}
	        	}
	        }
        	holder.title.setText(model.title);
        	holder.subtitle.setText(model.subtitle);
       		// A null or empty subtitle hides the view so it takes no space; items made by the
       		// FavSportsItem constructors start with an empty subtitle, so they show only a title.
       		holder.subtitle.setVisibility(model.subtitle == null || model.subtitle.length() == 0 ? View.GONE : View.VISIBLE);
        	holder.alertIcon.setVisibility(model.alert ? View.VISIBLE : View.GONE);
        	// Alert items keep the icon visible, but it is faded to alpha 75 out of 255 while
        	// alerts are switched off app-wide.
        	holder.alertIcon.setAlpha(activity.getApp().areAlertsEnabled() ? 255 : 75);
	    } catch(OutOfMemoryError e) {
            System.gc();
            System.gc();
            activity.handleOutOfMemory(e);
	    } catch(Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot create fav sports view: ", t);
	    }
	    
	    return row;
	}
}
