/*
 * Opens the detail screen for the favourite whose row was clicked. The row's position comes from
 * the activity's ListView, and only a found, non-negative position up to the item count reaches
 * openItemDetail; errors are logged, not thrown.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

public class FavSportsClickListener implements View.OnClickListener {
	final SettingsFavSportsActivity activity;

    private FavSportsClickListener(SettingsFavSportsActivity activity) {
    	this.activity = activity;
	}

    public FavSportsClickListener(SettingsFavSportsActivity activity, FavSportsRefreshListener foo) {
    	this(activity);
	}

	@Override
    public void onClick(View v) {
        try {
            // getPositionForView returns -1 when the view no longer belongs to a row of the list.
            int position = SettingsFavSportsActivity.getListView(activity).getPositionForView(v);
            if(-1 != position && position >= 0 && position <= SettingsFavSportsActivity.getItems(activity).size()) {
            	SettingsFavSportsActivity.openItemDetail(activity, position);
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
