/*
 * Keeps two lookup tables of channel stream URLs, one keyed by channel number and one keyed by
 * callsign or name. refresh picks the source from the app's current location: the service's
 * preference map for a dish subscription with a device, or else the TV channel-listing content
 * provider on large no-touch devices with provider alerts. The provider's authority, table and
 * column names are static and are chosen once, in class initialization, from the detected Google
 * TV SDK version. Callers read the tables through getUrlByNumber, getUrlByName, hasChannel and
 * getChannels, and can replace the number table directly with setChannels.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

public class ChannelList extends LoggingBase {

	/**
	 * Set only by setChannels. refreshFromService compares against it, and because it starts at
	 * zero the first staleness check always passes.
	 */
	private long lastRefresh;

	private App app;

	public static String authority;
	public static String tableName;
	public static String uriColumn;
	public static String nameColumn;
	public static String numberColumn;
	public static String callsignColumn;
	/**
	 * Both tables are swapped wholesale by loadFromProvider; lookups never write to them.
	 */
	private Map<String, String> urlsByName = new Hashtable<String, String>();
	private Map<String, String> urlsByNumber = new Hashtable<String, String>();
	private Uri listUri;
	private IService service;

	public static Integer sdkVersion;

	/**
	 * Reads GTV_SDK_INT from com.google.android.tv.Version.
	 * 
	 * @return the version of the google TV sdk; 0 if the Version class is
	 *         missing, 1 if its field can't be read
	 */
	private synchronized static int detectSdkVersion() {
		// The result is cached in sdkVersion, and the method is synchronized, so reflection runs
		// at most once per process.
		if (sdkVersion == null) {
			int vers = 0;
			try {
				Class v = Class.forName("com.google.android.tv.Version");
				vers = 1;
				Field f = v.getField("GTV_SDK_INT");
				vers = f.getInt(null);
				getStaticLogger(ChannelList.class).info("gtv sdk vers: " + vers);
			} catch (Throwable t) {
			}
			sdkVersion = vers;
		}
		return sdkVersion.intValue();
	}

	public static boolean usesLegacyProvider() {
		return detectSdkVersion() == 0;
	}

	static {
		// The legacy names are used only when detectSdkVersion returns 0, meaning the Version
		// class could not be loaded at all.
		if (usesLegacyProvider()) {
			authority = "com.google.android.tv.provider";
			tableName = "channel_listing";
			uriColumn = "channel_uri";
			nameColumn = "channel_name";
			numberColumn = "channel_number";
			callsignColumn = "callsign";
		} else {
			authority = "com.google.tv.mediadevicesapp.ChannelListingProvider";
			tableName = "channel_list";
			uriColumn = "url";
			nameColumn = "name";
			numberColumn = "channelNumber";
			callsignColumn = "subName";
		}
	}

	public ChannelList(App app, IService service) {
		this.app = app;
		this.service = service;
	}

	/**
	 * Any failure here, including one from the app or the location lookup, is logged and
	 * swallowed, so callers never see an exception.
	 */
	public void refresh() {
		try {
			if (getApp().shouldShowTvAlerts()) {
				TvSubscription subscription = getApp().getLocations().getCurrentLocation();
				if (subscription != null) {
					boolean hasDeviceAndDish = ( subscription.isDish() && subscription.hasDevice() );
					if ( hasDeviceAndDish ) {
						refreshFromService();
					} else if (getApp().isLargeNoTouchDevice2() && getApp().hasTvProviderAlerts() ) {
						loadFromProvider();
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem refreshing channel list: ", t);
		}
	}

	/**
	 * Reads every provider row into fresh temporary maps, then swaps them in. It returns false
	 * only when the cursor is null or an exception is thrown.
	 */
	private boolean loadFromProvider() {
		boolean loaded = false;
		Map<String, String> uriTmp = new Hashtable<String, String>();
		Map<String, String> numTmp = new Hashtable<String, String>();
		try {
			Uri channelListUri = buildProviderUri();
			ContentResolver resolver = getApp().getContentResolver();
			Cursor cur = resolver
					.query(channelListUri, null, null, null, null);
			if (cur == null)
				return loaded;
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int ix = cur.getColumnIndex(uriColumn);
					String url = cur.getString(ix);
					int ix1 = cur.getColumnIndex(callsignColumn);
					String name = cur.getString(ix1);
					int ix2 = cur.getColumnIndex(nameColumn);
					String channelName = cur.getString(ix2);
					if (url != null) {
						// Only URLs whose text contains the number column name get a number entry;
						// that name is read back as a query parameter.
						if (url.lastIndexOf(numberColumn) != -1) {
							Uri channelUri = Uri.parse(url);
							String channelNum = channelUri
									.getQueryParameter(numberColumn);
							try {
								// Normalizes leading zeros, so "007" becomes "7". A non-numeric
								// value is kept as it is.
								channelNum = String.valueOf(Integer
										.parseInt(channelNum));
							} catch (Throwable t) {
							}
							if (channelNum != null) {
								numTmp.put(channelNum, url);
							}
						}
						// The callsign is preferred as the name key, and the channel name is used
						// only when the callsign is null.
						if (name != null) {
							uriTmp.put(name, url);
						} else if (channelName != null) {
							uriTmp.put(channelName, url);
						}
					}
					cur.moveToNext();
				}
			} finally {
				cur.close();
			}
			// An empty read keeps the previous table. The old map is cleared before the swap, so a
			// map returned earlier by getChannels becomes empty.
			if (uriTmp.size() > 0) {
				urlsByName.clear();
				urlsByName = uriTmp;
			}
			if (numTmp.size() > 0) {
				urlsByNumber.clear();
				urlsByNumber = numTmp;
			}
			// Set even when no rows produced entries, as long as the cursor was read without
			// error.
			loaded = true;
			getLogger().info(
					"refreshed " + urlsByNumber.size() + " channels from gtv");
			return loaded;
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return loaded;
	}

	public String getUrlByName(String name) {
		return (name == null) ? null : urlsByName.get(name);
	}

	private Uri buildProviderUri() {
		if (listUri == null) {
			listUri = Uri.parse("content://" + authority).buildUpon()
					.appendPath(tableName).build();
		}
		return listUri;
	}

	public App getApp() {
		return app;
	}

	/**
	 * Accepts a comma-separated list and returns the URL of the first entry found, after
	 * normalizing each one. For example, "05,7" tries "5" and then "7". It returns null for null
	 * or empty input.
	 */
	public String getUrlByNumber(String channelNumber) {
		String url = null;
		if (channelNumber == null || channelNumber.length() == 0) {
			return url;
		}
		try {
			String channels[] = channelNumber.split(",");
			for (String channelNum : channels) {
				try {
					channelNum = String.valueOf(Integer.parseInt(channelNum));
				} catch (Throwable t) {
				}
				url = urlsByNumber.get(channelNum);
				if (url != null) {
					return url;
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem getting channel: ", t);
			return url;
		}
		return url;
	}

	public boolean isEmpty() {
		return urlsByNumber.isEmpty();
	}

	public boolean hasChannel(String channelNum) {
		return urlsByNumber.containsKey(channelNum);
	}

	private void refreshFromService() {
		if (getApp().shouldShowTvAlerts() && service != null) {
			// The data counts as stale after 4 hours, that is 4 × 3600 × 1000 = 14,400,000 ms past
			// lastRefresh.
			boolean stale = System.currentTimeMillis() > (lastRefresh + (4 * 3600 * 1000) );
			boolean isEmpty = urlsByNumber.isEmpty();
			if ( isEmpty || stale) {
				Map<String, String> tmpChan = service.getPreferenceMap();
				// A null or empty service map leaves the current number table untouched.
				if (tmpChan != null && tmpChan.size()>0 ) {
					urlsByNumber.clear();
					urlsByNumber.putAll(tmpChan);
				}
			}
		}
	}

	/**
	 * Returns the live number table, not a copy.
	 */
	public Map<String, String> getChannels() {
		return urlsByNumber;
	}

	public long getLastRefresh() {
		return lastRefresh;
	}

	/**
	 * Ignores null or empty input, so it cannot wipe the table. Only a real replacement updates
	 * lastRefresh.
	 */
	public void setChannels(Map<String, String> channels) {
		if (channels != null && channels.size()>0 ) {
			urlsByNumber.clear();
			urlsByNumber.putAll(channels);
			lastRefresh = System.currentTimeMillis();
		}
	}

	public void clear() {
		urlsByNumber.clear();
		urlsByName.clear();
	}

}
