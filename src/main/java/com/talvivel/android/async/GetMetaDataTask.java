/*
 * Fetches metadata from the API on a background thread, then delivers the map, null or not, to an
 * optional callback on the UI thread.
 */
package com.talvivel.android.async;

import android.os.AsyncTask;

import com.talvivel.android.helpers.Api;
import com.talvivel.android.interfaces.GetMetaDataCallback;

import java.util.HashMap;

public class GetMetaDataTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

	private final GetMetaDataCallback _callback;
	
	public GetMetaDataTask(GetMetaDataCallback callback) {
		_callback = callback;
	}
	
	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		return Api.getInstance().getMetaData();
	}
	
	protected void onPostExecute(HashMap<String, Object> metaData) {
		// With no callback the task still runs the fetch, but the result is simply dropped.
		if (_callback != null) {
			_callback.handleMetaData(metaData);
		}
	}

}
