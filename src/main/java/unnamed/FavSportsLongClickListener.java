/*
 * On a long press of a favourite row, shows a dialog titled with the item's name that offers Edit
 * and Delete. A FavSportsMenuListener acts on the choice; it holds this listener, the pressed
 * view, the position, the item and the dialog. The dialog is registered with the activity, and the
 * press counts as handled only when the dialog is actually shown.
 */
package unnamed;

import com.zalsavan.gtv.R;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

public class FavSportsLongClickListener implements View.OnLongClickListener {
    final SettingsFavSportsActivity activity;

    private FavSportsLongClickListener(SettingsFavSportsActivity activity) {
    	this.activity = activity;
	}

    public FavSportsLongClickListener(SettingsFavSportsActivity activity, FavSportsRefreshListener foo) {
    	this(activity);
	}

	@Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        try {
            int position = SettingsFavSportsActivity.getListView(activity).getPositionForView(v);
            if(-1 != position && position >= 0 && position <= SettingsFavSportsActivity.getItems(activity).size()) {
                final FavSportsItem model = SettingsFavSportsActivity.getItems(activity).get(position);
                if(null != model) {
                    String [] menuItems = {
                            "Edit",
                            "Delete"
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivityContext());
                    builder.setTitle(model.title);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.getActivityContext(), R.layout.simple_list_item, R.id.text, menuItems);
                    // Passing null leaves item taps to the listener set on the dialog's ListView
                    // after create(), which also gets the dialog so it can dismiss it.
                    builder.setAdapter(adapter, null);

                    AlertDialog alert = builder.create();
                    ListView menuList = alert.getListView();
                    // FavSportsMenuListener switches on the tapped index, so "Edit" must stay at 0
                    // and "Delete" at 1 in menuItems.
                    menuList.setOnItemClickListener(new FavSportsMenuListener(this, v, position, model, alert));
                    activity.setDialog(alert);
                    // Showing a dialog on a destroyed activity fails with a window error, so the
                    // dialog is only shown while the activity is alive.
                    if(!activity.isDestroyed()) {
                        alert.show();
                        handled = true;
                    }
                }
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
            handled = false;
        }
        return handled;
    }
}
