package unnamed;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.zalsavan.gtv.App;

import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Fetches the teams local to the user's zip code or location.
 */
public class LocalTeamsTask extends ServerTask {
	/**
	 * matches() needs the whole string to be exactly five digits, so "1234" or "123456" count as
	 * no zip.
	 */
	public static final Pattern zipCodePattern = Pattern.compile("\\d{5}");
	
	private TreeSet<Franchise> games = new TreeSet<Franchise>();
	private final PendingIntent locationIntent;
	
	/**
	 * Create a fetch from a location pending intent.
	 * @param locationIntent can be null to signal that no async lookup is to be done.
	 */
	public LocalTeamsTask(App app, PendingIntent locationIntent) {
		super("local_teams", app, false);
		
		this.locationIntent = locationIntent;
	}
	
	
	@Override
	public int prefetch() {
		int result = -1;
		try {
			// The incoming status is kept so it can be restored when the location path is used.
			int status = getStatus();
			// Reset to 0 so that any nonzero status after getLocation comes from the lookup, such
			// as -666 when the network provider is off.
			setStatus(0);
			double[] loc = getLocation();
			boolean hasZip = false;
			String zipcode = getApp().getZipcode();
			if (zipcode != null && zipCodePattern.matcher(zipcode).matches()) {
				hasZip = true;
			}
			
			//the location lookup failed and there is no usable zip: keep its status
			if (getStatus() != 0 && ! hasZip) {
				result = getStatus();
			} else {
				int newStatus = 0;
			
				//if we have a zip and haven't onboarded, use it; otherwise use the location
				if(hasZip && ! getApp().hasOnboarded() ) {
					appendUrlParam("postal_code", zipcode);
				} else {
					if (loc == null) {
						setStatus(-1);
						return getStatus();
					}
					appendUrlParam("latitude", String.valueOf(loc[0]));
					appendUrlParam("longitude", String.valueOf(loc[1]));
					// The location path keeps the status from before prefetch; the zip path always
					// starts from 0.
					newStatus = status;
				}
				setStatus(newStatus);
				result = super.prefetch();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// Stays -1 when an exception was thrown.
		return result;
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		TeamsRequest t = new TeamsRequest(getApp());
		
		try {
			String jsonStr = msg.toString();
			// Teams are added to the set, so parsing more than once accumulates them.
			games.addAll(t.parseTeams(jsonStr));
		} catch (Throwable t1) {
			getLogger().log(Level.SEVERE, "problem: ", t1);
			setStatus(-1);
		}
		
		return getStatus();
	}
	
	/**
	 * Returns the latitude and longitude of the last known location, or null if there is none.
	 */
	public double[] getLocation() {
		boolean haveNetProvider = true;
		//try to get our real location...
		try {
			if (getApp().hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager locMgr = (LocationManager)getApp().getSystemService(Context.LOCATION_SERVICE);
				if (locMgr != null) {
					haveNetProvider = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (!haveNetProvider) {
						getLogger().info("NO enabled network provider!");
						// The last known location is still read after this; a location found later
						// resets the status to 0.
						setStatus(-666);
					}
					if (Build.VERSION.SDK_INT >= 9) {
						// The single update is delivered to the intent later and does not change
						// this call's result.
						if (locationIntent != null) {
							getLogger().info("requesting single loc update");
							locMgr.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationIntent);
						}
					}
					Location loc = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					//if still no location, and we're on a large device, and we have GPS, use fake location provider
					if (loc == null && getApp().isLargeNoTouchDevice2() && (Build.VERSION.SDK_INT < 14 || 
							getApp().hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))) {
						try {
							loc = locMgr.getLastKnownLocation("static");
						} catch (Throwable ex) {
							getLogger().info("rejected static provider: " + ex);
						}
					}
							
					if (loc != null) {			
						setStatus(0);
						return new double[] { loc.getLatitude(), loc.getLongitude() };
					} else {
						getLogger().info("no recent location");
					}
				} else  {
					getLogger().info("no location manager");
				}
			} else {
				getLogger().info("no perm for location");
			}
		} catch (Throwable t) {
			//not logged on rooted devices or without a network provider
			boolean rooted = getApp().isRooted();
			if (! rooted && haveNetProvider) getLogger().log(Level.SEVERE, "problem getting LocationManager info: ", t);
		}
		
		return null;
	}
	
	/**
	 * Returns the live set, not a copy.
	 */
	public TreeSet<Franchise> checkResult() {
		return games;
	}
}
