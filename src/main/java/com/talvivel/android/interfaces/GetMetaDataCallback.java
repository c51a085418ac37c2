package com.talvivel.android.interfaces;

import java.util.HashMap;

public interface GetMetaDataCallback {
	/**
	 * Receives the app's meta data from the server, or null when it could not be fetched.
	 */
	public void handleMetaData(HashMap<String, Object> metaData);
}
