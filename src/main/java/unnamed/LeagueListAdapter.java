/*
 * Binds rows of the league onboarding list. Each row takes its league from the activity's league
 * list at the same position, shows its name, and checks its box when the league id is in
 * selectedIds. Rows are recycled, so every call resets both the section header and the checkbox.
 * Checkbox changes go to one shared LeagueCheckChangeListener, and row taps go to a
 * LeagueRowClickListener; both map the row back to a position through the activity's list view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsavan.gtv.activity.nobar.OnboardPage7LeaguesActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class LeagueListAdapter extends ArrayAdapter<League> {

	/**
	 * Ids of the leagues drawn as checked. setSelectedIds replaces the whole set, while
	 * getSelectedIds hands out this same set, so edits made through it show on the next redraw.
	 */
	HashSet<Integer> selectedIds = new HashSet<Integer>();
	
	private CompoundButton.OnCheckedChangeListener checkListener;
	
	final OnboardPage7LeaguesActivity activity;
	
	public LeagueListAdapter(OnboardPage7LeaguesActivity ctx, Context context, List<League> objects) {
		super(context, LayoutResources.onboarding_list_item, objects);
		this.activity = ctx;
		this.checkListener = new LeagueCheckChangeListener(activity);
	}

	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View root = convertView;
    	
        if (root == null) {
            try {
            	LayoutInflater inflater = (LayoutInflater)getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            	
            	root = inflater.inflate(LayoutResources.onboarding_list_item, null);
            } catch (OutOfMemoryError oome) {
            	// On memory exhaustion it asks for garbage collection and hands the error to the
            	// activity; root stays null in that case.
            	System.gc();
                System.gc();
                
        		this.activity.handleOutOfMemory(oome);
            } catch (Throwable e) {
            	this.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            }
        }
        
        // Reached only when there was no recycled view and inflation failed.
        if (root == null) {
        	return null;
		}
        
        try {
	        TextView title = (TextView) root.findViewById(ViewIds.title);
	        
	        League league = OnboardPage7LeaguesActivity.getLeagues(this.activity).get(position);
	        
	        boolean isSelected = false;
			
			// A null entry sets no title and leaves the box unchecked.
			if (league != null) {
				title.setText(league.getName());
				isSelected = selectedIds.contains(league.getId());
			}
			
			// firstListSize marks where the second group starts. Example: with 2 selected leagues
			// and a non-empty recommended list, position 0 shows the favorite-teams header,
			// position 1 none, position 2 the second header, and position 3 onward none.
			int firstListSize = OnboardPage7LeaguesActivity.getSelectedLeagues(this.activity).size();
			
			View headerView = root.findViewById(ViewIds.separator);
			
			if (position == 0 && firstListSize > 0) {
				TextView headerTitle = (TextView) root.findViewById(ViewIds.separatorTitle);
				headerTitle.setText("Based on your favorite teams:");
				
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
			
			// With an empty recommended list this block is skipped, so rows past the first group
			// keep the header hidden above.
			if (position >= firstListSize) {
				if (OnboardPage7LeaguesActivity.getRecommendedLeagues(this.activity).size() > 0) {
					if (position == firstListSize) {
						TextView headerTitle = (TextView) root.findViewById(ViewIds.separatorTitle);
						headerTitle.setText("Your favorites from Facebook:");
						
						headerView.setVisibility(View.VISIBLE);
					} else {
						headerView.setVisibility(View.GONE);
					}
				}
			}
			
			CheckBox checkbox = (CheckBox) root.findViewById(ViewIds.check_box);
			// The listener is detached while the recycled checkbox is set, because setChecked
			// would otherwise fire it and toggle this row's league.
			checkbox.setOnCheckedChangeListener(null);
			checkbox.setChecked(isSelected);
			checkbox.setOnCheckedChangeListener(checkListener);
			
			root.setOnClickListener(new LeagueRowClickListener(this, root));
        } catch (OutOfMemoryError oome) {
        	System.gc();
            System.gc();
            
        	this.activity.handleOutOfMemory(oome);
        } catch (Throwable e) {
        	this.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        
        return root;
    }
	
	public void setSelectedIds(Set<Integer> ids) {
    	this.selectedIds = new HashSet<Integer>(ids);
    }
    
    public Set<Integer> getSelectedIds() {
    	return this.selectedIds;
    }
}
