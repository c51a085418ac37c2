/*
 * Sends this device's GCM registration id and time zone to the "device" endpoint as one JSON
 * "device_prefs" post field. When parseResponse is reached, the app's pending registration is
 * cleared.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class DeviceRegisterRequest extends ServerTask {
	
	public DeviceRegisterRequest(App app) {
		super("device", app, true);
		try {
			final JSONObject devicePrefsParams = new JSONObject();
			final String registrationId = getApp().getGcmRegId();
			// A null id is sent as an empty string, and DevicePrefsCheckRequest treats an empty
			// saved id as needing registration again.
			devicePrefsParams.put("registration_id", registrationId == null ? "" : registrationId);
			try {
				devicePrefsParams.put("timezone", DateTimeZone.getDefault().getID());
			} catch (Throwable e) {
				// no joda
				try {
					devicePrefsParams.put("timezone", TimeZone.getDefault().getID());
					
				} catch (Throwable ex) {
					getLogger().log(Level.SEVERE, "problem getting tz: ", ex);
				}
			}
			addPostPair(new BasicNameValuePair("device_prefs", devicePrefsParams.toString()));
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
			// Any failure while building the body marks the task with status -1, and no
			// "device_prefs" field may have been added.
			setStatus(-1);
		}
	}
	
	@Override
	protected int parseResponse(JSONObject obj) {
		getApp().clearZalsavanReg();
		return getStatus();
	}
	
	@Override
	protected void onResult(int status, JSONObject obj) {
		// Every result calls requestZalsavanReg. Status -50 also marks Google registration as needed.
		if (status == -50) {
			getApp().markGoogleRegNeeded();
		}
		getApp().requestZalsavanReg();
	}

}
