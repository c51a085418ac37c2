/*
 * Shows sports bars near the device from a TV fragment. A click registers a callback that retries
 * the load after a permission update, then asks for coarse location. loadSportsBarLocation uses
 * the network provider's last known location, and falls back to the deprecated view when there is
 * no location or an error occurs. Without permission, it shows a dialog that points the user to
 * the app settings.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.AbstractTvFragment;

import java.util.logging.Level;

public class SportsBarLocationClickListener implements View.OnClickListener
{
	final AbstractTvFragment f;

	public SportsBarLocationClickListener(final AbstractTvFragment f) { this.f = f; }

	public void loadSportsBarLocation(final AbstractActivity a)
	{
		if (a.getApp().hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
		{
			try
			{
				final LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
				final String locSource = LocationManager.NETWORK_PROVIDER;
				// Only a cached fix is read and no new location request is made, so null is
				// possible and is handled.
				final Location location = lm.getLastKnownLocation(locSource);
				if (location == null) { f.showSportsBarDeprecated(); }
				else { f.showSportsBarLocations(location); }
			}
			catch (Throwable t)
			{
				f.getLogger().log(Level.SEVERE, "problem getting location for sports bar: " + t);
				f.showSportsBarDeprecated();
			}
		}
		else
		{
			try
			{
				final Builder builder = new Builder(a.getActivityContext());
				builder.setTitle("Zalsavan Error")
						.setCancelable(true)
						.setMessage("You have declined location services for Zalsavan.  To enable go to Settings | Apps | Zalsavan Sports | Permissions and turn Location on.");
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new SportsBarDialogDismissListener(this, alertDialog));
				a.setDialog(alertDialog);
				alertDialog.show();
			}
			catch (Throwable t)
			{f.getLogger().log(Level.SEVERE, "problem: ", t); }
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			final AbstractActivity a = f.getFragsActivity();
			if (a != null)
			{
				// Registered before the request so the callback is ready when the permission
				// result arrives. If the request returns false, the load runs immediately instead.
				UpdateListenerHolder.setListener(new LocationPermissionCallback(this));
				if (!a.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, true)) { loadSportsBarLocation(a); }
			}
		}
		catch (Throwable t) { f.getLogger().log(Level.SEVERE, "problem: ", t); }
	}
}
