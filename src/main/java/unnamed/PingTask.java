package unnamed;

import com.zalsavan.gtv.App;

import org.json.JSONObject;

/**
 * Pings the server.
 */
public class PingTask extends ServerTask {
	public PingTask(App app) {
		super("ping", app, false);
	}
	
	/**
	 * Only status -11 has an effect; all other results are ignored.
	 */
	@Override
	protected void onResult(int status, JSONObject msg) {
		//status -11 asks for a new registration with the server
		if (status == -11) {
			getApp().requestServerReg();
		}
	}
}
