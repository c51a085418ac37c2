/*
 * Asks the server for messages newer than the last one recorded, fetches each undisplayed
 * message's body from its own URL and passes it to the service. When the response has a "required"
 * entry, it fetches that instead and has the service remove the returned key. The constructor also
 * reports an app upgrade, and parseResponse records the current version afterwards, so the upgrade
 * branch runs once per version change. For example, previous 40 and current 42 send prev_vers=40,
 * then 42 is stored.
 */
package unnamed;

import android.os.Build;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.io.IOException;
import java.util.Set;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the messages api and stores the messages that were not displayed yet.
 */
public class MessagesTask extends ServerTask {
	public MessagesTask(App app, IService service) {
		super("messages", app, service, false);
		
		String lastMsgId = getApp().getLastMsg();
		if (lastMsgId != null) {
			appendUrlParam("last_msg_id", lastMsgId);
		}
		
		addIntParam("device_os_vers", Build.VERSION.SDK_INT);
		
		int prevVer = getApp().getPrevAppVersion();
		if (prevVer != -1 && prevVer < getApp().getVersionCode()) {
			getApp().registerGcmPush();
			addIntParam("prev_vers", prevVer);
			getApp().trackEventWithValue("miscellaneous", "update", String.valueOf(prevVer), 0L);
		}
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		handleMessages(msg);
		
		int prevVer = getApp().getPrevAppVersion();
		int vers = getApp().getVersionCode();
		// Runs even when handleMessages failed, since that method catches its own errors.
		if (prevVer != vers) {
			getApp().setPrevAppVersion(vers);
		}
		
		return getStatus();
	}
	
	private void handleMessages(JSONObject msg) {
		try {
			IService service = getService();
			service.parseDate(msg);
			
			if (msg.has("required")) {
				handleRequired(msg.getJSONObject("required"));
				// A required entry replaces the message list, so no regular message is handled in
				// that response.
				return;
			}
			
			Set<Integer> displayedMsgs = getApp().getMsgsDisplayed();
			
			JSONArray array = msg.getJSONArray("messages");
			for (int i = 0; i < array.length(); i++) {
				JSONObject msgJson = array.getJSONObject(i);
				
				int msgId = msgJson.getInt("id");
				if (displayedMsgs.contains(msgId)) {
					String lastMsg = getApp().getLastMsg();
					// Advances the stored last id by one step only. For example, last "17" and
					// displayed message 18 store "18", and a later 19 in the same list then stores
					// "19".
					if (lastMsg != null && msgId == Integer.parseInt(lastMsg) + 1) {
						getLogger().info("setting last msg displayed to: " + msgId);
						getApp().setLastMsg(msgId + "");
					}
					getLogger().info("ignoring old msg: " + msgId);
					continue;
				}
				
				storeMessage(msgId, msgJson);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
			setStatus(-1);
		}
	}
	
	public void storeMessage(int msgId, JSONObject msg)  {
		try {
			HttpResponse resp = null;
			
			try {
				resp = fetchMessage(msg);
			} catch (Throwable t) {
				getLogger().log(Level.WARNING, "cannot fetch messages: " + t);
				return;
			}
			
			// The body of a 200 response is the key passed to logEvent with the message's id and
			// weight; any other code stores nothing.
			if (resp.getStatusLine().getStatusCode() != 200) {
				getLogger().warning("cannot fetch messages: " + 
						resp.getStatusLine().getStatusCode() + ": " + 
						resp.getStatusLine().getReasonPhrase());
			} else {
				String msgKey = EntityUtils.toString(resp.getEntity());
				getService().logEvent(msgId, msg.getInt("weight"), msgKey);
			}
		} catch (IOException ex) {
			getLogger().info("comm exception getting messages.");
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error processing messages: ", t);
		}
	}
	
	private HttpResponse fetchMessage(JSONObject msg) throws JSONException, IOException {
		HttpClient client = getApp().createHttpClient();
		
		String urlStr = msg.getString("url");
		HttpGet get = new HttpGet(urlStr);
		getLogger().info("fetching message with url: " + urlStr);
		try {
			HttpResponse resp = client.execute(get);
			if (resp.getEntity() != null) {
				// Buffering reads the body into memory so it stays readable after the connection
				// manager is shut down in the finally block.
				resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
			}
			return resp;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	public void handleRequired(JSONObject msg) {
		try {
			HttpResponse resp = null;
			
			try {
				resp = fetchMessage(msg);
			} catch (Throwable t) {
				getLogger().log(Level.WARNING, "cannot fetch messages: " + t);
				return;
			}
			
			if (resp.getStatusLine().getStatusCode() != 200) {
				getLogger().warning("cannot fetch messages: " + 
						resp.getStatusLine().getStatusCode() + ": " + 
						resp.getStatusLine().getReasonPhrase());
			} else {
				String key = EntityUtils.toString(resp.getEntity());
				// The body fetched from the required message's URL names the key that the service
				// removes.
				getService().removeKey(key);
			}
		} catch (IOException ex) {
			getLogger().info("comm exception getting messages.");
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error processing messages: ", t);
		}
	}
}
