package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

/**
 * Click handler that opens the sports picker via addFavorites; any failure is logged and not passed to
 * the click dispatcher.
 */
public class FavSportsRefreshListener implements View.OnClickListener {
    final SettingsFavSportsActivity activity;

    public FavSportsRefreshListener(SettingsFavSportsActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
        try {
            SettingsFavSportsActivity.addFavorites(activity);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
