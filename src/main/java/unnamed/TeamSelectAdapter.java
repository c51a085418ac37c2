/*
 * Binds SourceHolder items to rows of the team selection list. A new row is inflated once and
 * tagged with a TeamListViewHolder, and recycled rows reuse that holder. Each bind sets the title
 * and shows a section separator when the item has a label. It marks the row checked when the
 * item's display id is in the pinned, enabled or muted set that matches the item's kind. The
 * setters replace the three id sets with copies, and every row gets the activity's item click
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsTeamSelectActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Adapter for the team selection list
 */
public class TeamSelectAdapter extends ArrayAdapter<SourceHolder> {

    final SettingsTeamSelectActivity activity;
    /**
     * Ids drawn as checked for items where hasPrimary is true; setPinnedIds copies the caller's
     * set into this field.
     */
    private Set<Integer> pinnedIds = new HashSet<Integer>();
    /**
     * Ids drawn as checked for items where hasSecondary is true.
     */
    private Set<Integer> mutedIds = new HashSet<Integer>();
    /**
     * Ids drawn as checked for items where hasTertiary is true.
     */
    private Set<Integer> enabledIds = new HashSet<Integer>();

    public TeamSelectAdapter(SettingsTeamSelectActivity activity, Context context, List<SourceHolder> objects) {
        // The list is passed to ArrayAdapter, which serves getItem and getCount from it.
        super(context, LayoutResources.settings_team_list_item, objects);
        this.activity = activity;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // A row is inflated only when the list has no recycled row to reuse.
        if (row == null) {
            try {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context
                        .LAYOUT_INFLATER_SERVICE);
                int layoutId = LayoutResources.settings_team_list_item;
                // Inflated with no parent, so the layout parameters of the layout file's root are
                // not applied.
                row = inflater.inflate(layoutId, null);
                createViewHolder(row);
            } catch (OutOfMemoryError oome) {
                // force gc
                System.gc();
                System.gc();
                // Returns the row as it stands, which is null when inflation itself failed.
                activity.handleOutOfMemory(oome);
                return row;
            } catch (Throwable t) {
                activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
                return row;
            }
        }

        if (row == null) {
            // no row before, no row now
            return null;
        }

        try {
            // Every row built here carries a holder from createViewHolder; a recycled view without
            // one fails below, and the failure is logged.
            TeamListViewHolder holder = (TeamListViewHolder) row.getTag();
            SourceHolder source = getItem(position);

            // Handle the label for this row
            holder.title.setText( source.getDisplayName() );

            // Handle the separator display for this row
            if (source.getLabel() == null ) {
                // Hidden for unlabeled items; otherwise a recycled row would keep the separator of
                // its earlier item.
                holder.separator.setVisibility( View.GONE );
            } else {
                holder.separator.setVisibility(View.VISIBLE );
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) holder.separator.getLayoutParams();

                if ( params != null ) {
                    // The first row drops the separator's top margin so the list starts flush;
                    // later separators use the list_sep_top_margin dimension.
                    if ( position == 0 ) {

                        params.topMargin = 0;
                    } else {
                        params.topMargin =
                                activity.getResources().getDimensionPixelSize(
                                        DimensionIds.list_sep_top_margin
                                );
                    }
                }

                holder.separatorTitle.setText( source.getLabel() );

                String subtitle = source.getSubtitle();
                // Hidden when the subtitle is null or empty, but the text is still set, so a
                // recycled row loses its old subtitle.
                boolean bSubtitle = subtitle != null && subtitle.length() > 0;
                holder.separatorSubtitle.setText( subtitle );
                holder.separatorSubtitle.setVisibility( bSubtitle ? View.VISIBLE : View.GONE );
            }

            // show the check icon when the item is in one of the selected sets
            boolean bActive = source.hasPrimary() &&
                    pinnedIds.contains(source.getDisplayId());

            // Each set counts only for items of the matching kind. For example, an item with id 7
            // for which only hasSecondary is true is checked when 7 is in mutedIds, but not when 7
            // is only in pinnedIds.
            bActive = bActive || (source.hasTertiary() && enabledIds.contains(source.getDisplayId()));

            bActive = bActive || (source.hasSecondary() && mutedIds.contains(source.getDisplayId()));

            // Both branches set the icons and the title color, so a recycled row never keeps the
            // previous item's state.
            if (bActive )
            {
                holder.checkIcon.setVisibility( View.VISIBLE );
                holder.plusIcon.setVisibility( View.GONE );
                holder.title.setTextColor( activity.getResources().getColor( ColorIds.button_blue_text_selector ) );

            }
            else
            {
                holder.checkIcon.setVisibility( View.GONE );
                holder.plusIcon.setVisibility( View.VISIBLE );
                holder.title.setTextColor( activity.getResources().getColor( ColorIds.white_f1 ) );
            }
            // Set on every bind; the listener maps the tapped view back to a position through the
            // tag that createViewHolder sets.
            holder.selectableItem.setOnClickListener(SettingsTeamSelectActivity.getItemClickListener(activity));
        } catch (OutOfMemoryError oome) {
            // force gc
            System.gc();
            System.gc();
            activity.handleOutOfMemory( oome );
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }

        return row;
    }

    private void createViewHolder( View convertView ) {
        TeamListViewHolder holder = new TeamListViewHolder(activity);
        // The holder is attached first, so getView can read it back from any row this adapter
        // created.
        convertView.setTag( holder );
        holder.title = (TextView) convertView.findViewById( ViewIds.title );
        holder.separator = convertView.findViewById( ViewIds.separator );
        holder.separatorTitle = (TextView) convertView.findViewById( ViewIds.separatorTitle );
        holder.separatorSubtitle = (TextView) convertView.findViewById( ViewIds.separatorSubtitle );
        holder.checkIcon = convertView.findViewById(ViewIds.check_icon);
        holder.plusIcon = convertView.findViewById(ViewIds.plus);
        holder.selectableItem = convertView.findViewById( ViewIds.selectable_item );
        // Points the selectable area back to the whole row, so TeamSelectClickListener looks up
        // the position of the row, not of the inner view.
        holder.selectableItem.setTag( convertView );
    }

    public void setPinnedIds(Set<Integer> ids) {
        // Copied, so later changes to the caller's set do not reach the adapter until the setter
        // is called again.
        pinnedIds = new HashSet<Integer>( ids );
    }

    public void setMutedIds(Set<Integer> ids) {
        mutedIds = new HashSet<>( ids );
    }



    public void setEnabledIds(Set<Integer> ids) {
        enabledIds = new HashSet<>( ids );
    }

    /**
     * Returns the adapter's own set, so changes made by the caller show up on the next bind.
     */
    public Set<Integer> getPinnedIds() { return pinnedIds; }

    public Set<Integer> getMutedIds() { return mutedIds; }

    public Set<Integer> getEnabledIds() {
        return enabledIds;
    }
}
