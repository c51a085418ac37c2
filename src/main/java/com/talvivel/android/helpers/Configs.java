/*
 * Keeps the app's key/value configs in a process-wide singleton, cached in memory and serialized
 * to a file in the app's private storage. initConfigs decides whether a refresh is due and starts
 * GetConfigsTask, whose result comes back through handleRemoteConfigs. That method persists the
 * map and, only on success, stamps the fetch time in shared preferences. getConfig reads through
 * getConfigs and, for a known key with no value, falls back to the bundled string resources.
 */
package com.talvivel.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvivel.android.Constants.LOG_LEVEL;
import com.talvivel.android.R;
import com.talvivel.android.TalvivelService;
import com.talvivel.android.async.GetConfigsTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class Configs {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static Configs _instance = new Configs();
	
	/**
	 * Null until a file read or persistConfigs fills it; once set, getConfigs returns it without
	 * touching disk.
	 */
	private HashMap<String, Object> _configs;
	
	public static Configs getInstance() {
		return _instance;
	}
	
	private Configs() {
	}
	
	/**
	 * Values are cast to String, so a key read here must hold a String or be absent. The map
	 * lookup is case-sensitive, but the fallback checks below use equalsIgnoreCase.
	 */
	public String getConfig(String key) {
		String value = (String) getConfigs().get(key);
		
		// Example: if the file holds no "app.url", getConfig(KEY_URL) returns getDefaultUrl(). An
		// unknown key with no value still returns null.
		if (value == null) {
			if (key.equalsIgnoreCase(KEY_URL)) {
				value = getDefaultUrl();
			} else if (key.equalsIgnoreCase(KEY_INVITE_SMS_BODY)) {
				value = getDefaultInviteSms();
			} else if (key.equalsIgnoreCase(KEY_INVITE_SPLASH_PAGE_BODY)) {
				value = TalvivelService.getInstance().getContext().getString(R.string.talvivel_invite_splash_page_body);
			} else if (key.equalsIgnoreCase(KEY_CONTACTS_VIEW_SEND_BUTTON_LABEL)) {
				value = TalvivelService.getInstance().getContext().getString(R.string.talvivel_send_button_label);
			} else if (key.equalsIgnoreCase(KEY_CONTACTS_VIEW_SEND_BUTTON_LABEL_WITH_COUNT)) {
				value = TalvivelService.getInstance().getContext().getString(R.string.talvivel_send_button_label_with_count);
			} else if (key.equalsIgnoreCase(KEY_CONTACTS_VIEW_SEND_BUTTON_COUNT_MULTIPLIER)) {
				value = TalvivelService.getInstance().getContext().getString(R.string.talvivel_send_button_label_count_multiplier);
			}
		}
		
		return value;
	}
	
	/**
	 * 
	 * @return all the configs
	 */
	public HashMap<String, Object> getConfigs() {
		// A missing file or a failed read leaves this null, so later calls check the disk again
		// until a read succeeds.
		if (_configs != null) {
			return _configs;
		}
		
		String filename = TalvivelService.getInstance().getContext().getFilesDir() + File.separator + "Talvivel" + File.separator + "Configs.data";
		File defaultDescFile = new File(filename);
		
		// file not exists
		if (!defaultDescFile.exists()) {
			// Each call on this path returns a new empty map that is not cached, so changes made
			// to it are lost.
			TalvivelService.log(LOG_LEVEL.INFO, "Configs - no configs file, start with empty configs.");
			
			// return empty map
			return new HashMap<String, Object>();
		}
		
		// de-serialize from local file system
		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(defaultDescFile);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// The cache is assigned only after a successful readObject. A failure partway through
			// leaves it null and falls into the empty-map branch.
			_configs = (HashMap<String, Object>) in.readObject();
			in.close();
		} catch (Exception e) {
			TalvivelService.log(LOG_LEVEL.ERROR, "Configs - failed to read local configs.");
			e.printStackTrace();
			
			// return empty map
			return new HashMap<String, Object>();
		} finally {
			// Runs on every path, so the stream is released even when the catch returns early.
			Utils.closeQuietly(fileIn);
		}
		
		return _configs;
	}
	
	/**
	 * 
	 * @param configs the configs to store
	 * @return success/fail boolean
	 */
	public boolean persistConfigs(HashMap<String, Object> configs) {
		// A null argument skips all work and reports false, leaving both the cache and the file
		// unchanged.
		boolean success = false;
		
		if (configs != null) {
			// The cache is replaced before the write, so a failed write still leaves the new
			// values in memory for this process, while the file keeps the old ones.
			_configs = configs;
			
			String filename = TalvivelService.getInstance().getContext().getFilesDir() + File.separator + "Talvivel" + File.separator + "Configs.data";
			File defaultDescFile = new File(filename);
			
			FileOutputStream fileOut = null;
			try {
				// FileOutputStream truncates any existing file, so the previous configs are
				// overwritten rather than merged.
				fileOut = new FileOutputStream(defaultDescFile);
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(configs);
				out.close();
				success = true;
			} catch (Exception e) {
				TalvivelService.log(LOG_LEVEL.ERROR, "Configs - failed to persist configs locally.");
				e.printStackTrace();
			} finally {
				Utils.closeQuietly(fileOut);
			}
		}
		
		return success;
	}
	
	/**
	 * Starts a remote fetch unless one succeeded recently. The fetch finishes asynchronously, so
	 * this returns before any new values arrive.
	 */
	public void initConfigs() {
		SystemInfo sys = SystemInfo.getInstance();
		
		long currentTime = sys.getCurrentTimeLong();
		long lastFetchedConfigs = getLastFetchedConfigs();
		// Example: last fetch at 1000 and now 5000 give delta 4000, below 21600, so the fetch is
		// skipped. A stored value of 0 means no fetch has succeeded yet, so the fetch always runs.
		long delta = currentTime - lastFetchedConfigs;
		
		// if fetched recently, skip.
		if (lastFetchedConfigs > 0 && delta < 21600L) {
			TalvivelService.log(LOG_LEVEL.INFO, "Configs - configs still fresh, skip updating");
			return;
		}
		
		// A new task per call, since an AsyncTask instance can execute only once.
		new GetConfigsTask().execute();
	}
	
	protected long getLastFetchedConfigs() {
		// Shares the preferences file name and key with setLastFetchedConfigs; both must change
		// together or freshness checks stop matching.
		return TalvivelService.getInstance().getContext().getSharedPreferences("come.talvivel.android.PREFERENCES", Context.MODE_PRIVATE).getLong("lastFetchedConfigs", 0);
	}
	
	protected void setLastFetchedConfigs(Long timestamp) {
		SharedPreferences.Editor editor = TalvivelService.getInstance().getContext().getSharedPreferences("come.talvivel.android.PREFERENCES", Context.MODE_PRIVATE).edit();
		editor.putLong("lastFetchedConfigs", timestamp);
		// commit writes synchronously, so the timestamp is stored before this returns.
		editor.commit();
	}
	
	/**
	 * Called on the UI thread by GetConfigsTask. A null map, as from a failed fetch, leaves the
	 * timestamp untouched, so the next initConfigs tries again.
	 */
	public void handleRemoteConfigs(HashMap<String, Object> remoteConfigs) {
		if (remoteConfigs == null) {
			TalvivelService.log(LOG_LEVEL.WARN, "Configs - remote config was NULL.");
			return;
		}
		
		TalvivelService.log(LOG_LEVEL.INFO, "Configs - updating values from remote: " + remoteConfigs.toString());
		
		boolean success = persistConfigs(remoteConfigs);
		
		// Stamping only after a successful save means a failed write is retried on the next
		// initConfigs instead of being treated as fresh.
		if (success) {
			setLastFetchedConfigs(SystemInfo.getInstance().getCurrentTimeLong());
		}
	}
	
	/**
	 * Returns the bundled default even when it is missing or still the placeholder; the check only
	 * logs and reports an event.
	 */
	public String getDefaultUrl() {
		String defaultUrl = TalvivelService.getInstance().getContext().getString(R.string.default_url);
		
		// Error message in the logs if developer forgets to set the default_url in his app
		if (defaultUrl == null || defaultUrl.contains("default-url.com"))
		{
			TalvivelService.log(LOG_LEVEL.ERROR, "!!!!!!!!!!!!!!!!!! Please make sure you configure the default URL from res/values/talvivel.xml !!!!!!!!!!!!!!!!!!");
			
			// Track this event to backend for easy debugging/notification
			TalvivelService.getInstance().trackEvent("default_url_null", null, null, false);
		}
		
		return defaultUrl;
	}
	
	/**
	 * Works like getDefaultUrl: the value is returned either way, after a logged error and a
	 * tracked event if it looks unset.
	 */
	public String getDefaultInviteSms() {
		String defaultInviteSms = TalvivelService.getInstance().getContext().getString(R.string.default_invite_sms);
		
		// Error message in the logs if developer forgets to set the default_invite_sms in his app
		if (defaultInviteSms == null || defaultInviteSms.contains("Default Invite SMS"))
		{
			TalvivelService.log(LOG_LEVEL.ERROR, "!!!!!!!!!!!!!!!!!! Please make sure you configure the default Invite SMS from res/values/talvivel.xml !!!!!!!!!!!!!!!!!!");

			// Track this event to backend for easy debugging/notification
			TalvivelService.getInstance().trackEvent("default_sms_null", null, null, false);
		}
		
		return defaultInviteSms;
	}
	
	// URL config key
	final public static String KEY_URL = "app.url";
	// Invite SMS config key
	final public static String KEY_INVITE_SMS_BODY = "invite_sms.body";
	// Invite splash page config key
	final public static String KEY_INVITE_SPLASH_PAGE_BODY = "invite_splash_page.body";
	
	// Send button config keys
	final public static String KEY_CONTACTS_VIEW_SEND_BUTTON_LABEL = "contacts_view.send_button.label";
	/**
	 * Used by getConfig to fall back to R.string.talvivel_send_button_label_with_count.
	 */
	final public static String KEY_CONTACTS_VIEW_SEND_BUTTON_LABEL_WITH_COUNT = "contacts_view.send_button.label_with_count";
	/**
	 * Read as a String like every other config value, including its resource fallback.
	 */
	final public static String KEY_CONTACTS_VIEW_SEND_BUTTON_COUNT_MULTIPLIER = "contacts_view.send_button.count_multiplier";
}
