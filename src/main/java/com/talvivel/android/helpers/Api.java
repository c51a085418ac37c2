package com.talvivel.android.helpers;

import com.talvivel.android.Constants;
import com.talvivel.android.Constants.LOG_LEVEL;
import com.talvivel.android.Talvivel;
import com.talvivel.android.TalvivelService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Calls to the Talvivel servers: form POSTs carrying the app's keys and the device id, answered
 * with a JSON object whose int "result" is 0 on success.
 */
public class Api {

	private static Api _instance = new Api();
	public static Api getInstance() {
		return _instance;
	}
	private Api() { }

	/**
	 * @return the remote configs, every value as a String; null on failure
	 */
	public HashMap<String, Object> getConfigs() {
		JSONObject response = post(Constants.TALVIVEL_API_BASE_URL + "v1/configs");
		return response == null ? null : toMap(response.optJSONObject("configs"));
	}

	/**
	 * @return the app's meta data for this device, every value as a String; null on failure
	 */
	public HashMap<String, Object> getMetaData() {
		JSONObject response = post(Constants.TALVIVEL_API_BASE_URL + "v1/metadata");
		return response == null ? null : toMap(response.optJSONObject("metadata"));
	}

	/**
	 * @return this device's invite url; null on failure
	 */
	public String getUrl() {
		JSONObject response = post(Constants.TALVIVEL_API_BASE_URL + "v1/url");
		return response == null ? null : response.optString("url", null);
	}

	/**
	 * @param toEmails contact records (maps with "name" and "value") or plain addresses
	 */
	public Boolean sendEmails(String fromEmail, String fromName, Object[] toEmails) {
		JSONArray to = new JSONArray();
		for (Object email : toEmails) {
			to.put(email instanceof Map ? new JSONObject((Map) email) : email.toString());
		}
		JSONObject response = post(Constants.TALVIVEL_API_BASE_URL + "v1/send_emails",
				"from_email", fromEmail, "from_name", fromName, "to_emails", to.toString());
		return response != null;
	}

	/**
	 * Sends queued events (each a JSON object) to the event server.
	 */
	public boolean sendEvents(ArrayList<String> events) {
		JSONObject response = post(Constants.TALVIVEL_EVENT_BASE_URL + "v1/events",
				"events", "[" + android.text.TextUtils.join(",", events) + "]");
		return response != null;
	}

	private HashMap<String, Object> toMap(JSONObject json) {
		if (json == null) {
			return null;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.isNull(key) ? null : json.opt(key).toString());
		}
		return map;
	}

	/**
	 * POSTs the common parameters plus the given name/value pairs (null values left out).
	 *
	 * @return the response when its result is 0, else null
	 */
	private JSONObject post(String url, String... params) {
		TalvivelService service = TalvivelService.getInstance();
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			appendParam(body, "app_key", service.getAppKey());
			appendParam(body, "secret_key", service.getSecretKey());
			appendParam(body, "udid", service.getUdid());
			appendParam(body, "sdk_version", Constants.TALVIVEL_SDK_VERSION);
			for (int i = 0; i < params.length; i += 2) {
				appendParam(body, params[i], params[i + 1]);
			}

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(Talvivel.TALVIVEL_CONNECTION_TIMEOUT);
			connection.setReadTimeout(Talvivel.TALVIVEL_SOCKET_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				TalvivelService.log(LOG_LEVEL.ERROR, "Api - " + url + " answered HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();

			JSONObject response = new JSONObject(bytes.toString("UTF-8"));
			if (response.optInt("result", -1) != 0) {
				TalvivelService.log(LOG_LEVEL.ERROR, "Api - " + url + " failed: " + response.optString("msg"));
				return null;
			}
			return response;
		} catch (Exception e) {
			TalvivelService.log(LOG_LEVEL.ERROR, "Api - " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void appendParam(StringBuilder body, String name, String value) throws java.io.UnsupportedEncodingException {
		if (value != null) {
			body.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
		}
	}
}
