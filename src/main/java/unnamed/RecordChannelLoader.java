/*
 * Runs the record-a-channel request in the background and returns the raw JSON reply or an error.
 * It starts a TVDeviceManager on the given storage directory. If initialising fails, it builds an
 * error JSON with code -1 and a storage or retry message. Otherwise it adds the program's channel,
 * start time and duration to the device settings JSON and sends them. Any exception becomes a
 * result that carries the throwable instead of a string.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.loader.StatefulLoader;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordChannelLoader extends StatefulLoader<String> {
	private final TvDevice settings;
	private final WatchRecord program;
	private File storageDir;

	RecordChannelLoader(AbstractActivity activity, TvDevice settings, WatchRecord program, File storageDir) {
		super(activity);
		this.settings = settings;
		this.program = program;
		this.storageDir = storageDir;
	}

	@Override
	public LoaderResult<String, Throwable> loadResult() {
		LoaderResult<String, Throwable> result;
		try {
			TVDeviceManager manager = new TVDeviceManager(storageDir, getLogger(), ServerChoice.getWebHost());
			// If initialising fails, no request is sent. Available storage below 100 picks the
			// "storage full" wording; anything higher gives the generic retry message.
			if (!manager.initialize()) {
				String msg;
				long availBytes = manager.getAvailableStorage();
				if (availBytes < 100) {
					msg = "Internal storage is full; please reduce stored apps and files";
				} else {
					msg = "Cannot remote control. Please try again later.";
				}
				result = new LoaderResult<String, Throwable>(buildErrorJson(-1, msg));
			} else {
				// The request starts as a copy of the device settings JSON, so every setting it
				// holds is sent along with the recording fields.
				JSONObject channelRequest = new JSONObject(settings.toJsonString());

				// channel and schedule of the show to record
				channelRequest.put("channel", String.valueOf(program.getChannelNumber()));
				
				int durationSec = program.getDurationMin() * 60;
				Date broadcastStart = program.getStart();
				// Start time is sent in whole seconds since the epoch; milliseconds are truncated
				// by the integer division.
				long startTime = broadcastStart.getTime() / 1000;
				
				// check whether the broadcast is already in progress
				if (broadcastStart.before(new Date(DateTime.now(DateTimeZone.UTC).getMillis()))) {
					startTime = 0;
					// Example: a 120-minute show that started 30 s ago gives 7200 − 30 = 7170 s,
					// with start_time 0.
					durationSec -= (new DateTime(DateTimeZone.UTC).getMillis() - broadcastStart.getTime()) / 1000;
					// A show already past its end gets 60 s added. For example, one that ran out
					// 30 s ago has -30 left, and +60 gives 30. Anything 60 s or more past its end
					// still ends at zero or below.
					if (durationSec <= 0) {
						getLogger().warning("extending remaining time to record " + program);
						durationSec += 60;
					}
				}
				
				channelRequest.put("start_time", startTime);
				channelRequest.put("duration", durationSec);
				// min_late is always sent as 60.
				channelRequest.put("min_late", 1 * 60);

				getLogger().info("calling record channel: " + channelRequest);
				String hopResult = manager.recordChannel(channelRequest.toString());
				// The device manager's reply string is passed on as is; RecordLoaderCallbacks
				// parses it and reads its "code".
				result = new LoaderResult<String, Throwable>(hopResult);
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
			result = new LoaderResult<String, Throwable>(e);
		}
		return result;
	}

	/**
	 * Uses the same code/message shape as the device reply, so callers can handle both in one way.
	 */
	private String buildErrorJson(int code, String msg) throws JSONException {
		JSONObject jsonResult = new JSONObject();
		jsonResult.put("code", code);
		jsonResult.put("message", msg);
		return jsonResult.toString();
	}

	public TvDevice getSettings() {
		return settings;
	}

	public WatchRecord getProgram() {
		return program;
	}
}
