/*
 * Removes one favourite item from the adapter when onItemClick fires, keeping group headers in
 * place. If the removed item carried a separator, the item now at its position takes that
 * separator over when both are of the same kind.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

public class FavSportsDeleteListener implements AdapterView.OnItemClickListener {
	final SettingsFavSportsActivity activity;
    private int position;
    private final FavSportsItem item;

    public FavSportsDeleteListener(SettingsFavSportsActivity activity, int position, FavSportsItem item) {
    	this.activity = activity;
    	this.position = position;
		this.item = item;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int which, long rowId) {
	    try {
	        // Read before removal, so the header text is still known once the item has left the
	        // adapter.
	        final boolean keepSeparator = (null != item.separator);
	        SettingsFavSportsActivity.getAdapter(activity).remove(item);
	        // After removal, the next item slides into the old position; if the removed item was
	        // last, step back one: removing index 4 of 5 leaves 4 items and moves position to 3.
	        if (position >= SettingsFavSportsActivity.getAdapter(activity).getCount()) {
	            --position;
	        }
	        if (SettingsFavSportsActivity.getAdapter(activity).getCount() > 0 && keepSeparator && position >= 0) {
	            FavSportsItem model = SettingsFavSportsActivity.getAdapter(activity).getItem(position);
	            // The header moves only within the same kind, so removing the first team never
	            // labels a following league with the teams header.
	            if ((model.isLeague && item.isLeague) || (model.isTeam && item.isTeam) || (model.isSport && item.isSport)) {
	                model.separator = item.separator;
	                SettingsFavSportsActivity.getAdapter(activity).notifyDataSetChanged();
	            }
	        }
	    } catch (Throwable t) {
	        activity.getLogger().log(Level.SEVERE, "problem getting fav sport pos: " + position + " after deleting former item from list of size: " + SettingsFavSportsActivity.getItems(activity).size(), t);
	    }
	}
}
