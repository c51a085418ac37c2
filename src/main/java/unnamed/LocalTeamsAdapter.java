/*
 * Renders local-team rows, marking each franchise as selected or not. Rows are recycled through
 * convertView. The franchise shown is looked up by position in the activity's team list, not in
 * the adapter's own items. Selection is checked against a set of franchise ids that the activity
 * sets and reads back. Binding failures are logged; an OutOfMemoryError is passed to the activity
 * after garbage collection is requested.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class LocalTeamsAdapter extends ArrayAdapter<Franchise> {

    final SettingsLocalTeamsActivity activity;
    /**
     * Ids of selected franchises; setSelectedIds replaces the whole set, and getView only reads
     * it.
     */
    private Set<Integer> selectedIds = new HashSet<Integer>();

    public LocalTeamsAdapter(SettingsLocalTeamsActivity activity, Context context, List participants) {
        super(context, LayoutResources.settings_local_list_item, participants);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        try {
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the root's layout params from the row layout are not
                // applied.
                v = vi.inflate(LayoutResources.settings_local_list_item, null);
            }

            if (v == null) {
                return null;
            }

            TextView nameText = (TextView) v.findViewById(ViewIds.title);

            // Position indexes the activity's team list, so that list must match the adapter's
            // data in order and size; a shorter list throws, and the error is logged.
            Franchise p = (Franchise) SettingsLocalTeamsActivity.getTeamList(activity).get(position);
            boolean isSelected = false;
            if (p != null) {
                nameText.setText(p.getName());

                // A null franchise keeps whatever name a recycled row already showed and is drawn
                // as unselected.
                isSelected = selectedIds.contains(p.getId());
            }

            View checkIcon = v.findViewById(ViewIds.check_icon);
            View plusIcon = v.findViewById(ViewIds.plus);
            // The check and plus icons are mutually exclusive; selected rows also switch to the
            // blue text selector.
            if (isSelected) {
                checkIcon.setVisibility(View.VISIBLE);
                plusIcon.setVisibility(View.GONE);
                nameText.setTextColor(activity.getResources().getColorStateList(ColorIds.button_blue_text_selector));
            } else {
                checkIcon.setVisibility(View.GONE);
                plusIcon.setVisibility(View.VISIBLE);
                nameText.setTextColor(activity.getResources().getColorStateList(ColorIds.button_text_selector));
            }

        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            activity.handleOutOfMemory(e);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }

        // Returned even after a caught error, so a row may show partly bound or stale content.
        return v;
    }

    public void setSelectedIds(Set<Integer> selected) {
        // Copies the given set, so later changes to the caller's set do not alter the rows;
        // getSelectedIds instead returns the internal set itself.
        selectedIds = new HashSet<Integer>(selected);
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }
}
