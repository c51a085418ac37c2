/*
 * Feeds the site selection list from FantasySiteSelectActivity.getSites. Each row shows the site
 * title. A detail line with the site's status message appears only for connected or disconnected
 * sites with a non-empty message. Rows reuse a SiteRowHolder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavan.gtv.activity.fantasy.FantasySiteSelectActivity;
import com.zalsavan.gtv.data.FantasySite;

import java.util.logging.Level;

public class FantasySiteSelectAdapter extends ArrayAdapter<FantasySite>
{
    final FantasySiteSelectActivity activity;

    public FantasySiteSelectAdapter(FantasySiteSelectActivity activity, Context context)
    {
        super(context, LayoutResources.fant_site_select_list_item, FantasySiteSelectActivity.getSites(activity));
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View viewToUse = convertView;
        try
        {
            SiteRowHolder holder;
            if (viewToUse == null)
            {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);

                // A null parent inflates the row without attaching it to the list; a failed
                // inflate returns null.
                viewToUse = mInflater.inflate(LayoutResources.fant_site_select_list_item, null);
                if (viewToUse == null)
                    return null;
                holder = new SiteRowHolder();
                // The separator view is stored as titleText and always hidden. The title view,
                // stored as subtitleText, receives the site title.
                holder.titleText = (TextView) viewToUse.findViewById(ViewIds.separator);
                holder.subtitleText = (TextView) viewToUse.findViewById(ViewIds.title);
                holder.detailText = (TextView) viewToUse.findViewById(ViewIds.subtitle);
                holder.statusText = (TextView) viewToUse.findViewById(ViewIds.free);
                holder.checkBox = ((CheckBox) viewToUse.findViewById(ViewIds.checkbox));
                holder.checkBox.setTag(holder);
                viewToUse.setTag(holder);
            }
            // The site is read by position before the holder, so a failed lookup leaves the row
            // unbound; the catch below logs it.
            final FantasySite site =
                    FantasySiteSelectActivity.getSites(activity).get(position);
            holder = (SiteRowHolder) viewToUse.getTag();
            holder.titleText.setVisibility(View.GONE);
            holder.subtitleText.setText(site.getTitle());

            String subtitle = getSiteSubtitle(site);

            // A null or empty subtitle hides the detail view. Because the view may be recycled, it
            // is made visible again whenever text is present.
            if (subtitle == null || subtitle.length() == 0)
            {
                holder.detailText.setVisibility(View.GONE);
            } else
            {
                holder.detailText.setVisibility(View.VISIBLE);
                holder.detailText.setText(subtitle);
            }

            // The status view and the checkbox are hidden on every bind.
            holder.statusText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);

        }
        catch (OutOfMemoryError e)
        {
            // After an OutOfMemoryError the activity's handler is called; any other Throwable is
            // only logged.
            System.gc();
            System.gc();
            activity.handleOutOfMemory(e);
        }
        catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return viewToUse;
    }

    /**
     * Returns the status message for CONNECTED and DISCONNECTED sites and an empty string for
     * every other status. A null status throws NullPointerException in the switch, which getView's
     * catch logs.
     */
    private String getSiteSubtitle(FantasySite site)
    {
        String subtitle = "";
        switch (site.getStatus())
        {
            case CONNECTED:
            case DISCONNECTED:  subtitle = site.getStatusMessage();
                                break;
            default:            subtitle = "";
                                break;
        }

        return subtitle;
    }
}
