/*
 * Feeds the competitions list: each row shows a competition's title, and its subtitle and price
 * unless the service has games for that competition. If it does, the row instead shows a fixed
 * prompt and "SUBSCRIBED". Rows are recycled through a FantasyListItemHolder stored as the view
 * tag. Rows are read by position from FantasyCompetitionsActivity.getCompetitions, the same source
 * given to the ArrayAdapter constructor.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.fantasy.FantasyCompetitionsActivity;

import java.util.logging.Level;

public class FantasyCompetitionsAdapter extends ArrayAdapter<FantasyTeam>
{
    final FantasyCompetitionsActivity activity;

    public FantasyCompetitionsAdapter(FantasyCompetitionsActivity activity, Context context)
    {
        super(context, LayoutResources.settings_fantasy_list_item, FantasyCompetitionsActivity.getCompetitions(activity));
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View viewToUse = convertView;
        try
        {
            FantasyListItemHolder holder;
            // Only a fresh row needs inflating and its child lookups; a recycled convertView
            // already carries its holder in the tag.
            if (viewToUse == null)
            {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // A null parent inflates the layout without attaching it to the list.
                viewToUse = mInflater.inflate(LayoutResources.settings_fantasy_list_item, null);
                // A failed inflate returns null to the list rather than a half-built row.
                if (viewToUse == null)
                    return null;
                holder = new FantasyListItemHolder();
                holder.separatorView = (TextView) viewToUse.findViewById(ViewIds.separator);
                holder.titleView = (TextView) viewToUse.findViewById(ViewIds.title);
                holder.subtitleView = (TextView) viewToUse.findViewById(ViewIds.subtitle);
                holder.freeView = (TextView) viewToUse.findViewById(ViewIds.free);
                holder.checkBox = ((CheckBox) viewToUse.findViewById(ViewIds.checkbox));
                holder.checkBox.setTag(holder);
                viewToUse.setTag(holder);
            }
            holder = (FantasyListItemHolder) viewToUse.getTag();
            // Every field is reset on each bind because a recycled row may carry settings from
            // another position.
            holder.separatorView.setVisibility(View.GONE);
            final FantasyTeam plan =
                    FantasyCompetitionsActivity.getCompetitions(activity).get(position);

            holder.titleView.setText(plan.getTitle());
            final IService srv = activity.getService();
            // The fallback covers both a service that is not yet available and a competition with
            // an empty games map. For example, a competition whose map holds two games shows the
            // subscribed texts.
            if (srv == null || srv.getGamesMap(plan.getId()).isEmpty()) {
                holder.subtitleView.setText(plan.getSubtitle());
                holder.freeView.setText(plan.getPrice());
            }
            else {
                holder.subtitleView.setText("Import teams/Adjust settings");
                holder.freeView.setText("SUBSCRIBED");
            }

            holder.freeView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);

        } catch (OutOfMemoryError e)
        {
            // After an OutOfMemoryError the activity's handler is called, and the row is returned
            // as far as it was bound.
            System.gc();
            System.gc();
            activity.handleOutOfMemory(e);
        }
        catch (Throwable e)
        {
            // Any other failure is logged, and the possibly partly bound row is still returned.
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return viewToUse;
    }
}
