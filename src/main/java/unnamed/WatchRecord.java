/*
 * Reads a broadcast's station and timing from JSON; the start falls back to the current time when
 * absent, and the end is the start plus duration_min minutes.
 */
package unnamed;

import com.zalsavan.gtv.data.GameData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WatchRecord extends JsonModel {
	public WatchRecord(final JSONObject json) {
		super(json);
	}

	public String getCallsign() {
		return getString2("callsign");
	}

	public String getChannels() {
		return getString2("channels");
	}

	public String getStationTitle() {
		return getString2("station_title");
	}

	public Date getStart() {
		return hasKey("start") ? GameData.parseDate(getString2("start")) : new Date();
	}

	public Date getEnd() {
		return hasKey("start") ? getEndTime() : new Date();
	}

	public int getDurationMin() {
		return getInt2("duration_min");
	}

	public String getDisplayName() {
		String name = getCallsign();
		// An empty callsign falls back to the station title; for example, callsign "C" with
		// channels "5,12" shows "C (5,12)".
		if (name.length() == 0) {
			name = getStationTitle();
		}
		return name + " (" + getChannels() + ")";
	}

	public List<String> getCallsignAlternates() {
		final List<String> ret = new ArrayList<String>();
		final String alts = getString2("callsign_alt");
		// Empty pieces are dropped, so "A,,B" gives [A, B].
		for (final String c : alts.split(",")) {
			if (c.length() > 0) {
				ret.add(c);
			}
		}
		return ret;
	}

	public int getChannelNumber() {
		int ret = 0;
		try {
			// Only the first comma-separated entry counts, so " 5, 12" gives 5; anything
			// unparseable, including an empty string, gives 0.
			final String one = getChannels().split(",")[0].trim();
			ret = Integer.parseInt(one);
		} catch (final Throwable t) {
		}
		return ret;
	}

	@Override
	public String toString() {
		return "broadcast with channels: " + getChannels() + " starting at " + getStart();
	}

	public List<String> getChannelList() {
		return splitCommaList(getChannels());
	}

	public Date getEndTime() {
		// Uses int arithmetic: 90 minutes adds 5,400,000 ms, and durations above 35791 minutes
		// overflow before the add.
		return new Date(getStart().getTime() + 1000 * 60 * getDurationMin());
	}

}
