/*
 * Resolves the app URL on a background thread, preferring the value from the API and falling back
 * to the bundled default, then passes it to an optional callback on the UI thread.
 */
package com.talvivel.android.async;

import android.os.AsyncTask;

import com.talvivel.android.helpers.Api;
import com.talvivel.android.helpers.Configs;
import com.talvivel.android.interfaces.GetUrlCallback;

public class GetUrlTask extends AsyncTask<Void, Void, String> {

	private final GetUrlCallback _callback;
	
	public GetUrlTask(GetUrlCallback callback) {
		_callback = callback;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String url = Api.getInstance().getUrl();
		
		// The fallback also runs in the background, so its resource lookup and logging happen off
		// the UI thread.
		if (null == url) {
			url = Configs.getInstance().getDefaultUrl();
		}
		
		return url;
	}
	
	protected void onPostExecute(String url) {
		if (_callback != null) {
			_callback.handleUrl(url);
		}
	}

}
