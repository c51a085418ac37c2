/*
 * Builds the rows of the friend alerts settings list, one per FRIEND_ALERT_INDEX in the activity's
 * list, and recycles inflated rows through a FriendAlertsViewHolder in the row tag. A new row gets
 * its checkbox wired once to the activity's check listener. Each bind sets fixed title and
 * subtitle text for the index and sets the box through setBoxChecked from the app's current
 * setting. Out-of-memory errors go to the activity's handler, other failures are logged, and the
 * row is returned.
 */
package unnamed;

import com.zalsavan.gtv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity;
import com.zalsavan.gtv.settings.SettingsFriendAlertsActivity.FRIEND_ALERT_INDEX;

import java.util.logging.Level;

public class FriendAlertsAdapter extends ArrayAdapter<FRIEND_ALERT_INDEX> {
	final SettingsFriendAlertsActivity activity;

	public FriendAlertsAdapter(SettingsFriendAlertsActivity activity, Context context) {
		super(context, R.layout.settings_alert_list_item, SettingsFriendAlertsActivity.getAlertIndexes(activity));
		this.activity = activity;
	}

	@Override
	public View getView (int position, View row, ViewGroup parent) {
		try {
			if(null == row) {
	    		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		row = inflater.inflate(R.layout.settings_alert_list_item, null);
	    		if(null == row) {
	    			return null;
	    		}
	    		FriendAlertsViewHolder holder = new FriendAlertsViewHolder();
	    		holder.title = (TextView)row.findViewById(R.id.title);
	    		holder.subtitle = (TextView)row.findViewById(R.id.subtitle);
	    		holder.checkbox = (CheckBox)row.findViewById(R.id.checkbox);
	    		// The listener is attached only once per inflated row, so
	    		// FriendAlertsCheckListener looks up the row's position when the box changes
	    		// instead of storing it here.
	    		holder.checkbox.setOnCheckedChangeListener(SettingsFriendAlertsActivity.getCheckListener(activity));
	    		row.setTag(holder);
	    	}

			// Looked up on every call because a recycled row may have shown the other alert
			// before.
			final FRIEND_ALERT_INDEX alertIndex = SettingsFriendAlertsActivity.getAlertIndexes(activity).get(position);
			final FriendAlertsViewHolder holder = (FriendAlertsViewHolder)row.getTag();
			switch (alertIndex)
			{
	    	case FRIEND_ALERT_INDEX_ZALSAVAN_IT:
	    		holder.title.setText("Check-in Alerts");
	    		holder.subtitle.setText("Get alerted when a friend checks into a game.");
	    		// Each case reads its own app setting, so the box reflects the stored state on
	    		// every bind, not the state the recycled row last had.
	    		SettingsFriendAlertsActivity.setBoxChecked(activity, holder.checkbox, activity.getApp().isCheckInAlertsEnabled());
	    		break;
	    	case FRIEND_ALERT_INDEX_FRIEND_FOLLOWS:
	    		holder.title.setText("Friend Follows");
	    		holder.subtitle.setText("Get alerted when someone follows you, or accepts your invitation to join Scorecast.");
	    		SettingsFriendAlertsActivity.setBoxChecked(activity, holder.checkbox, activity.getApp().isFriendFollowAlertsEnabled());
	    		break;
			}
	    } catch(OutOfMemoryError e) {
            System.gc();
            System.gc();
            activity.handleOutOfMemory(e);
	    } catch(Throwable t) {
		    activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
	    }
	    
	    return row;
	}
}
