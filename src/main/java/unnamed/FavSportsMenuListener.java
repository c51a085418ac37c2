/*
 * Carries out the choice made in the long-press menu and then closes it. Index 0 (Edit) replays
 * the row's click through the listener returned by getSportsAdapter. Index 1 (Delete) builds a
 * FavSportsDeleteListener and hands it, with the item's sortOrder, to the activity method for the
 * item's kind. Any other index is logged, and the dialog is dismissed in every case.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

class FavSportsMenuListener implements AdapterView.OnItemClickListener {
	final FavSportsLongClickListener owner;
	final View view;
	final int position;
	final FavSportsItem item;
	final AlertDialog dialog;
    
	FavSportsMenuListener(FavSportsLongClickListener owner, View view, int position, FavSportsItem item, AlertDialog dialog) {
		this.owner = owner;
		this.view = view;
		this.position = position;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long rowId) {
		switch(which) {
		case 0:
			// this.view is the favourite row that was long-pressed, not the menu row passed in, so
			// the click resolves to the favourite's own position.
			SettingsFavSportsActivity.getSportsAdapter(owner.activity).onClick(this.view);
			break;
		case 1:
            FavSportsDeleteListener listener = new FavSportsDeleteListener(owner.activity, this.position, item);
            if(item.isTeam) {
                SettingsFavSportsActivity.bindItemListener(owner.activity, item.sortOrder, listener);
            } else if(item.isLeague) {
                // Leagues and sports share bindSportItem and differ only in the boolean passed:
                // false for a league, true for a sport.
                SettingsFavSportsActivity.bindSportItem(owner.activity, item.sortOrder, false, item.title, listener);
            } else if(item.isSport) {
                SettingsFavSportsActivity.bindSportItem(owner.activity, item.sortOrder, true, item.title, listener);
            }
			break;
		default:
			owner.activity.getLogger().severe("unexpected case");
		}
		dialog.dismiss();
	}
}
