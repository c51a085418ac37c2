/*
 * Opens an online resource's URL through the fragment's activity when clicked, then records the
 * click.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.AbstractTvFragment;
import com.zalsavan.gtv.data.OnlineResource;

import java.util.logging.Level;

public class ResourceClickListener implements View.OnClickListener
{
	final AbstractTvFragment f;
	final OnlineResource resource;

	public ResourceClickListener(final AbstractTvFragment f, final OnlineResource resource)
	{
		this.f = f;
		this.resource = resource;
	}

	@Override public void onClick(View v)
	{
		try
		{
			final AbstractActivity a = f.getFragsActivity();
			// Tracking runs only after openUrl returns. If the fragment has no activity or openUrl
			// throws, the click isn't tracked.
			if (a != null) { a.openUrl(resource.getUrl());f.trackLinkClick(resource);
            }
        }
		catch (Throwable t) { f.getLogger().log(Level.SEVERE, "Cannot handle: ", t); }
	}
}
