package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

/**
 * Custom class for holding views in a row for fast access (used by a List)
 */
public class TeamListViewHolder {
    /**
     * Filled once by TeamSelectAdapter.createViewHolder and stored as the row's tag. Views are then
     * looked up once per row, not once per bind.
     */
    TextView title;
    public View separator;
    public TextView separatorTitle;
    public TextView separatorSubtitle;
    public View checkIcon;
    public View plusIcon;
    public View selectableItem;
    final SettingsTeamSelectActivity activity;

    TeamListViewHolder(SettingsTeamSelectActivity activity) {
        this.activity = activity;
    }

}
