/*
 * Fetches the remote configs on a background thread and hands the result, which may be null, to
 * Configs on the UI thread, where it is saved and the fetch time is recorded.
 */
package com.talvivel.android.async;

import android.os.AsyncTask;

import com.talvivel.android.helpers.Api;
import com.talvivel.android.helpers.Configs;

import java.util.HashMap;

public class GetConfigsTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		return Api.getInstance().getConfigs();
	}
	
	protected void onPostExecute(HashMap<String, Object> remoteConfigs) {
		Configs.getInstance().handleRemoteConfigs(remoteConfigs);
	}

}
