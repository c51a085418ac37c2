/*
 * Binds rows of the team onboarding list. Each row takes its team from the activity's team list at
 * the same position, shows its name, and checks its box when the team id is in selectedIds.
 * Headers mark where the social teams start and where the local teams start. Rows are recycled, so
 * every call resets the header and the checkbox. Checkbox changes go to one shared
 * TeamCheckChangeListener, and taps go to a TeamRowClickListener.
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

import com.zalsavan.gtv.activity.nobar.OnboardPage6TeamsActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class TeamListAdapter extends ArrayAdapter<Franchise> {

    /**
     * Ids of the teams drawn as checked. setSelectedIds replaces the whole set, while
     * getSelectedIds hands out this same set, so edits made through it show on the next redraw.
     */
    private Set<Integer> selectedIds = new HashSet<Integer>();
    private CompoundButton.OnCheckedChangeListener checkListener;

	final OnboardPage6TeamsActivity activity;
	
    public TeamListAdapter(OnboardPage6TeamsActivity ctx, Context context, List<Franchise> objects) {
        super(context, LayoutResources.onboarding_list_item, objects);
        this.activity = ctx;
        this.checkListener = new TeamCheckChangeListener(activity);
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
	
			Franchise franchise = OnboardPage6TeamsActivity.getTeams(this.activity).get(position);
			
			boolean isSelected = false;
			
			if (franchise != null) {
				title.setText(franchise.getName());
				isSelected = selectedIds.contains(franchise.getId());
			}
			
			// A null social list counts as zero teams.
			int socialTeamsSize = 0;
			
			if (OnboardPage6TeamsActivity.getSocialTeams(this.activity) != null) {
				socialTeamsSize = OnboardPage6TeamsActivity.getSocialTeams(this.activity).size();
			}
			
			View headerView = root.findViewById(ViewIds.separator);
			
			// Example: with 3 social teams, position 0 gets the social header, positions 1 and 2
			// none, position 3 the local teams header, and position 4 onward none. With no social
			// teams, position 0 first hides the header here and then shows the local teams header
			// below.
			if (position == 0 && socialTeamsSize > 0) {
				TextView headerTitle = (TextView) root.findViewById(ViewIds.separatorTitle);
				headerTitle.setText("Your Facebook favorites:");
				
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
			
			if (position >= socialTeamsSize) {
				if (position == socialTeamsSize) {
					TextView headerTitle = (TextView) root.findViewById(ViewIds.separatorTitle);
					headerTitle.setText("Your local teams:");
					
					headerView.setVisibility(View.VISIBLE);
				} else {
					headerView.setVisibility(View.GONE);
				}
			}
			
			CheckBox checkbox = (CheckBox) root.findViewById(ViewIds.check_box);
			
			// The listener is detached while the recycled checkbox is set, because setChecked
			// would otherwise fire it and toggle this row's team.
			checkbox.setOnCheckedChangeListener(null);
			checkbox.setChecked(isSelected);
			checkbox.setOnCheckedChangeListener(checkListener);
			
			root.setOnClickListener(new TeamRowClickListener(this, root));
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
