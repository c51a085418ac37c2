/*
 * Keeps the SDK's process-wide state and a persistent queue of events, each stored as a JSON
 * object string. setAppKeyAndSecretKey must run first. It sets the application context, the keys
 * and a stored device id, starts one background handler thread and loads the queue from its file.
 * trackEvent appends under the instance lock, rewrites the file for every accepted event, and
 * posts flushEvents to the handler thread when asked to or when the queue is long enough.
 * flushEvents sends a snapshot through Api.sendEvents and, on success, removes that many events
 * from the head of the queue.
 */
package com.talvivel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.talvivel.android.async.GetMetaDataTask;
import com.talvivel.android.async.GetUrlTask;
import com.talvivel.android.helpers.Api;
import com.talvivel.android.helpers.Configs;
import com.talvivel.android.helpers.SystemInfo;
import com.talvivel.android.helpers.Utils;
import com.talvivel.android.interfaces.GetMetaDataCallback;
import com.talvivel.android.interfaces.GetUrlCallback;
import com.talvivel.android.invites.ContactsListActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the SDK's state (context, keys, device id) and the queue of events for the event server.
 */
public class TalvivelService implements Constants {

	private static final Logger _logger = Logger.getLogger("Talvivel");

	/**
	 * Created eagerly when the class loads; every field stays unset until setAppKeyAndSecretKey
	 * runs.
	 */
	private static TalvivelService _instance = new TalvivelService();
	public static TalvivelService getInstance() {
		return _instance;
	}
	private TalvivelService() { }

	private Context _context;
	private String _appKey;
	private String _secretKey;
	private String _udid;
	private ArrayList<String> _eventQueue = new ArrayList<String>();
	private Handler _handler;

	public void setAppKeyAndSecretKey(Context context, String appKey, String secretKey, GetMetaDataCallback callback) {
		_context = context.getApplicationContext();
		_appKey = appKey;
		_secretKey = secretKey;
		new File(_context.getFilesDir(), TALVIVEL_BASE_PATH).mkdirs();

		SharedPreferences prefs = _context.getSharedPreferences(TALVIVEL_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		_udid = prefs.getString(TALVIVEL_SHARED_PREFERENCE_KEY_TALVIVEL_UDID, null);
		// The id is made once and written with commit, so later launches read the same value back.
		if (_udid == null) {
			_udid = UUID.randomUUID().toString();
			prefs.edit().putString(TALVIVEL_SHARED_PREFERENCE_KEY_TALVIVEL_UDID, _udid).commit();
		}
		// A repeated call reuses the existing thread instead of starting another.
		if (_handler == null) {
			HandlerThread thread = new HandlerThread(TALVIVEL_SERVICE_HANDLER);
			thread.start();
			_handler = new Handler(thread.getLooper());
		}
		synchronized (this) {
			_eventQueue = readEventQueue();
		}

		Configs.getInstance().initConfigs();
		// The install event is queued without a flush; the on-create event just after it forces
		// one, so both go out in a single send.
		if (!prefs.getBoolean(TALVIVEL_SHARED_PREFERENCE_KEY_INSTALL_TRACKED, false)) {
			trackEvent(TALVIVEL_EVENT_NAME_APP_INSTALL, null, null, false);
			prefs.edit().putBoolean(TALVIVEL_SHARED_PREFERENCE_KEY_INSTALL_TRACKED, true).commit();
		}
		trackEvent(TALVIVEL_EVENT_NAME_APP_ON_CREATE, null, null, true);
		new GetMetaDataTask(callback).execute();
	}

	public Context getContext() {
		return _context;
	}

	public String getAppKey() {
		return _appKey;
	}

	public String getSecretKey() {
		return _secretKey;
	}

	public String getUdid() {
		return _udid;
	}

	public Class<?> getInviteActivityClass() {
		return ContactsListActivity.class;
	}

	public void getUrl(GetUrlCallback callback) {
		new GetUrlTask(callback).execute();
	}

	public void trackInvites(int numberOfInvites, String source, boolean flush) {
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("count", numberOfInvites);
		trackEvent(TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SEND, source, metadata, flush);
	}

	public void trackInviteActivityShown() {
		trackEvent(TALVIVEL_EVENT_NAME_USER_START_INVITE, null, null, false);
	}

	/**
	 * Queues an event; the queue goes to the event server when flush is set or it reaches
	 * TALVIVEL_EVENT_QUEUE_AUTOFLUSH events.
	 */
	public void trackEvent(String eventName, String value, HashMap<String, Object> metadata, boolean flush) {
		JSONObject event = new JSONObject();
		try {
			event.put("name", eventName);
			event.put("value", value);
			// org.json's put drops a key whose value is null, so "value" and "metadata" are absent
			// from the event when they are not given.
			event.put("metadata", metadata == null ? null : new JSONObject(metadata));
			event.put("timestamp", SystemInfo.getInstance().getCurrentTimeLong());
		} catch (JSONException e) {
			log(LOG_LEVEL.ERROR, "TalvivelService - cannot build event " + eventName);
			return;
		}

		int size;
		synchronized (this) {
			// When the queue already holds TALVIVEL_EVENT_QUEUE_MAX_SIZE events the new one is
			// dropped, but size is still read, so a full queue can still trigger a flush.
			if (_eventQueue.size() < TALVIVEL_EVENT_QUEUE_MAX_SIZE) {
				_eventQueue.add(event.toString());
				storeEventQueue();
			} else {
				log(LOG_LEVEL.WARN, "TalvivelService - event queue full, dropping " + eventName);
			}
			size = _eventQueue.size();
		}

		// _handler exists only after setAppKeyAndSecretKey. The flush runs on its thread because
		// Api.sendEvents does network I/O.
		if (flush || size >= TALVIVEL_EVENT_QUEUE_AUTOFLUSH) {
			_handler.post(new Runnable() {
				public void run() {
					flushEvents();
				}
			});
		}
	}

	private void flushEvents() {
		ArrayList<String> events;
		synchronized (this) {
			// The copy lets the network call run without holding the lock that trackEvent needs.
			events = new ArrayList<String>(_eventQueue);
		}
		if (events.isEmpty()) {
			return;
		}
		if (Api.getInstance().sendEvents(events)) {
			synchronized (this) {
				// Events queued during the send were appended after the snapshot, so clearing the
				// snapshot's length from the head keeps them. On failure nothing is removed and
				// the next flush resends everything.
				_eventQueue.subList(0, events.size()).clear();
				storeEventQueue();
			}
		}
	}

	private File getEventQueueFile() {
		return new File(_context.getFilesDir() + File.separator + TALVIVEL_BASE_PATH + File.separator + TALVIVEL_EVENT_QUEUE_PATH);
	}

	/**
	 * Any read or cast failure, such as a corrupt file, yields an empty queue, which the next
	 * store then writes over.
	 */
	private ArrayList<String> readEventQueue() {
		File file = getEventQueueFile();
		if (!file.exists()) {
			return new ArrayList<String>();
		}
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			ArrayList<String> queue = (ArrayList<String>) in.readObject();
			in.close();
			return queue;
		} catch (Exception e) {
			log(LOG_LEVEL.ERROR, "TalvivelService - failed to read the event queue.");
			return new ArrayList<String>();
		} finally {
			Utils.closeQuietly(fileIn);
		}
	}

	/**
	 * Rewrites the whole list with Java serialization. Both callers hold the instance lock, so the
	 * list does not change mid-write. A failed write is only logged.
	 */
	private void storeEventQueue() {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(getEventQueueFile());
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(_eventQueue);
			out.close();
		} catch (Exception e) {
			log(LOG_LEVEL.ERROR, "TalvivelService - failed to store the event queue.");
		} finally {
			Utils.closeQuietly(fileOut);
		}
	}

	public void toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Nothing is logged unless Talvivel.TALVIVEL_ENABLE_LOGGING is set; ERROR and any level not
	 * listed go to severe.
	 */
	public static void log(LOG_LEVEL level, String message) {
		if (!Talvivel.TALVIVEL_ENABLE_LOGGING) {
			return;
		}
		switch (level) {
			case DEBUG:
				_logger.fine(message);
				break;
			case INFO:
				_logger.info(message);
				break;
			case WARN:
				_logger.warning(message);
				break;
			default:
				_logger.severe(message);
		}
	}
}
