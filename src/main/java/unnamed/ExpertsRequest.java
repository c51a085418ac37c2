/*
 * Loads the expert list from the "expert_thuuzers" endpoint into a sorted set of groups, each
 * holding its members as Competition entries. The keys of the "experts" object and of each group's
 * "users" object are parsed as integers and used as the sort order. addBaseParams flattens every
 * group's members into one list, group by group in set order.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpertsRequest extends ServerTask {
	
	private TreeSet<CompetitionGroup> experts = new TreeSet<CompetitionGroup>();

	public ExpertsRequest(App app) {
		super("expert_thuuzers", app, true);
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		parseExperts(obj);
		// Returns 0 even when parsing failed, because parse errors are only logged.
		return 0;
	}
	
	private void parseExperts(JSONObject json) {
		// A JSONException stops the loop and keeps the groups already added. A
		// NumberFormatException from a non-numeric key is not caught here.
		try {
			final JSONObject expertJson = json.getJSONObject("experts");
			Iterator<String> keys = expertJson.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				final CompetitionGroup expert = new CompetitionGroup(expertJson.getJSONObject(key));
				expert.setOrder(Integer.parseInt(key));
				experts.add(expert);
				// This local set hides the field and holds only the current group's members.
				final TreeSet<Competition> experts = new TreeSet<Competition>();
				final JSONObject usersJSON = expert.getJsonObject2("users");
				Iterator<String> i = usersJSON.keys();
		        while (i.hasNext()) {
		        	final String s = i.next();
		        	final Competition cmp = new Competition(usersJSON.getJSONObject(s));
		        	cmp.setOrder(Integer.parseInt(s));
		        	experts.add(cmp);
		        	cmp.setGroup(expert);
		        }
		        // The first member in sort order is marked selected; an empty group gets no
		        // selection.
		        if (experts.size() > 0) {
		        	experts.first().setSelected(true);
		        }
				expert.setMembers(experts);
			}
		} catch (JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
	
	public List<Competition> addBaseParams() {
		List<Competition> experts = new ArrayList<Competition>();
		for (CompetitionGroup expert : this.experts) {
			experts.addAll(expert.getMembers());
		}
		return experts;
	}

}
