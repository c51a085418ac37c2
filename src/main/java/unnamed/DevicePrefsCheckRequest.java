/*
 * Checks the device record the server holds against this device. The saved GCM registration id and
 * time zone under "device_prefs" are compared with the local values, and each mismatch calls
 * requestZalsavanReg on the app. A missing key throws JSONException, which is logged and skips any
 * checks not yet run.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.TimeZone;
import java.util.logging.Level;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePrefsCheckRequest extends ServerTask {

	public DevicePrefsCheckRequest(App app) {
		super("device", app, true);
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		try {
			final JSONObject devicePrefsParams = obj.getJSONObject("device_prefs");
			final String savedRegId = devicePrefsParams.getString("registration_id");
			final String googleRegId = getApp().getGcmRegId();
			boolean googleRetryNeeded = false;
			// A retry is flagged in three cases: the local id is null while the saved one is
			// non-empty, a non-null local id differs from the saved one, or the saved id is empty.
			// For example, local "abc" against saved "abc" needs no retry, while local null
			// against saved "" needs one.
			if ((googleRegId == null && savedRegId != null && savedRegId.length() > 0) || ((googleRegId != null && !googleRegId.equals(savedRegId)) || (savedRegId != null && savedRegId.length() == 0))) {
				googleRetryNeeded = true;
			}
			if (googleRetryNeeded) {
		    	getApp().requestZalsavanReg();
		    }
			
			boolean timezoneRetryNeeded = false;
			final String savedTimezone = devicePrefsParams.getString("timezone");
			String timezoneId = null;
			try {
		    	timezoneId = DateTimeZone.getDefault().getID();
		    } catch (Throwable e) {
		    	try {
		    		timezoneId = TimeZone.getDefault().getID();
					
				} catch (Throwable ex) {
					getLogger().log(Level.SEVERE, "problem getting tz: ", ex);
				}
			}
			// If neither zone lookup worked, timezoneId stays null and no time zone retry is made.
			if (timezoneId != null) {
				if (!timezoneId.equals(savedTimezone)){
					timezoneRetryNeeded = true;
				}
			}
			
			if (timezoneRetryNeeded) {
		    	getApp().requestZalsavanReg();
		    }
		} catch (JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		return getStatus();
	}

}
