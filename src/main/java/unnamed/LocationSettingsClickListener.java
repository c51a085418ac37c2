/*
 * Opens the location settings screen from a TV fragment when clicked. It does nothing if the
 * fragment has no activity and logs any error.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.AbstractTvFragment;
import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;

import java.util.logging.Level;

public class LocationSettingsClickListener implements View.OnClickListener
{
	final AbstractTvFragment f;

	protected LocationSettingsClickListener(AbstractTvFragment f) { this.f = f; }

	@Override
	public void onClick(View v)
	{
		try
		{
			final AbstractActivity a = f.getFragsActivity();
			if (a != null)
			{
				final Intent edit = new Intent(a, SettingsEditLocationActivity.class);
				// Started for a result, so the hosting activity hears back with request code 291.
				a.startActivityForResult(edit, 291);
			}
		}
		catch (Throwable t) { f.getLogger().log(Level.SEVERE, "problem: ", t); }
	}
}
