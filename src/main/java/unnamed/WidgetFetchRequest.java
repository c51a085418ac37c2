/*
 * Runs the games request for the widget. Every game passed to notifyGame is also kept in a local
 * map, and a network response that parses OK is written as JSON text to the widget data file in
 * the app cache directory. League ids come from addGameIds and are joined by the app for the
 * request. Callers set or read the fromNetwork, forceRefresh and cacheWritten flags.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.widget.WidgetRemoteViewService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class WidgetFetchRequest extends GamesRequest {
	
	/**
	 * Keyed by game id; a later notify for the same id replaces the earlier entry.
	 */
	private Map<Integer, GameData> gameCache = new HashMap<Integer, GameData>();
	private boolean cacheWritten, forceRefresh;
	/**
	 * Defaults to true, so a parse writes the cache unless setFromNetwork(false) was called first.
	 */
	private boolean fromNetwork = true;
	private final File cacheDir;
	private Set<Integer> leagueIds;
	
	public WidgetFetchRequest(FetchRequest out, App app) {
		super(app, out, null, true);
		cacheDir = app.getCacheDir();
	}

	@Override
	public void notifyGame(Integer id, GameData value) {
		gameCache.put(id, value);
		super.notifyGame(id, value);
	}

	public Map<Integer, GameData> getGameCache() {
		return gameCache;
	}
	
	@Override
	public int parseResponse(JSONObject obj) {
		super.parseResponse(obj);
		// Only a response read from the network is written to the cache file.
		if (isOk() && fromNetwork) {
			// Set before the write is attempted.
			cacheWritten = true;
			final String jsonText = getResponse().toString();
			final File f = WidgetRemoteViewService.widgetDataFile(cacheDir);
			TeamListHelper.writeCache(f, jsonText);
		}
		return getStatus();
	}
	
	public void addGameIds(Set<Integer> ids) {
		leagueIds = ids;
	}

	@Override
	protected String getAllLeagueIds() {
		// Without ids this returns an empty string and logs an error instead of throwing.
		String result = "";
		if (leagueIds != null) {
			result = getApp().joinIds(leagueIds);
		} else {
			getLogger().severe("empty league IDs in widget");
		}
		return result;
	}

	public void setFromNetwork(boolean fromNetwork) {
		this.fromNetwork = fromNetwork;
	}

	public boolean isCacheWritten() {
		return cacheWritten;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

}
