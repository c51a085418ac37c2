/*
 * Models a league as JSON fields plus a sport and a list of season slots kept outside the JSON.
 * Leagues are equal and hashed by id alone, and sort by sport order, then display order, then
 * short name. isActiveOn checks a date against the season slots.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class League extends JsonModel implements Comparable
{
	private List<ScheduleSlot> seasons = new ArrayList<>();
    private SportEvent sport;

	@Override
	public int compareTo(Object o)
	{
		return compareLeagues((League)o);
	}

	/**
	 * The JSON is copied by serializing and reparsing, but sport and the seasons list are shared
	 * with the other league, so a season added to one shows in both.
	 */
	public League(League other) throws JSONException
    {
        super(new JSONObject(other.getJson().toString()));
        this.sport = other.sport;
        this.seasons = other.seasons;
    }

	public League(SportEvent sport, String slug, int id, String leagueKey, String name, int order, String superShortName, boolean auto)
    {
        super(new JSONObject());
        putInt("id", id);
        putString("name", name);
        putString("league_key", leagueKey);
        this.sport = sport;
        putString("slug", slug);
        putInt("display_order", order);
        putString("super_short_name", superShortName);
        putBoolean("rule_auto_select", auto);
    }

    /**
     * Writes "league_key" into the given JSON object itself, since the base class keeps that
     * reference.
     */
    public League(JSONObject json, String leagueKey, SportEvent sport)
	{
		super(json);
		putString("league_key", leagueKey);
        this.sport = sport;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		League league = (League) o;

        // A missing id reads as -1, so two leagues without ids are equal.
        return !(getId() != league.getId());
    }

	@Override
	public int hashCode()
	{
		return getId();
	}

	public List<ScheduleSlot> getSeasons()
	{
		return seasons;
	}

	public int getDisplayOrder()
	{
        return getInt2("display_order");
	}

    public int compareLeagues(League other)
	{
		int result = 1;
		if (other != null)
		{
            final SportEvent thisSport = getSport();
            if (thisSport == null)
            {
                // A league without a sport sorts before one with a sport and ties with another
                // sportless league; when only the other lacks a sport, result stays 1, as it does
                // for a null other.
                result = other.getSport() == null ? 0 : -1;
                getLogger().severe("cannot find sport for league: " + getSlug());
            }
            else
            {
                final SportEvent otherSport = other.getSport();
                if (otherSport == null)
                {
                    getLogger().severe("cannot find sport for league: " + other.getSlug());
                }
                else
                {
                    // Example: same sport with display orders 2 and 5 gives a negative result;
                    // equal orders fall through to comparing short names.
                    result = thisSport.compareSortOrder(otherSport);
                    if (result == 0)
                        result = ((Integer)getDisplayOrder()).compareTo(other.getDisplayOrder());
                    String thisId = getShortName();
                    if (result == 0 && thisId != null)
                    {
                        result = thisId.compareTo(other.getShortName());
                    }
                }
            }
		}
		return result;
	}

	@Override
	public synchronized Logger getLogger()
	{
		// The level is reset to App.getLogLevel on each call, so a changed app level takes effect
		// the next time any League logs.
		Logger l = Logger.getLogger(getClass().getSimpleName()+":sportsapp");
		if (l.getLevel() != App.getLogLevel())
			l.setLevel(App.getLogLevel());
		return l;
	}

	public SportEvent getSport()
	{
		return sport;
	}

	public String toString()
	{
        return getShortName();
	}

	public boolean isActiveOn(Date date)
	{
		// Start and end bounds are strict, so a date exactly at a slot's start or end does not
		// count. A slot with no start matches any date before its end, and the loop stops at the
		// first match.
		final DateTime when = new DateTime(date.getTime());
        boolean found = false;
        for (ScheduleSlot s : seasons)
		{
            if (s.getStart()!=null)
            {
                if (s.getStart().isBefore(when) && s.getEnd().isAfter(when))
                {
                    found = true;
                    break;
                }
            }
            else
            if (s.getEnd().isAfter(when))
            {
                found = true;
                break;
            }
		}
        return found;
	}

    public String getLeagueKey()
    {
        return getString2("league_key");
    }

    public String getSlug()
    {
        return getString2("slug");
    }

    public String getName()
    {
        return getString2("name");
    }

    public int getId()
    {
        return getInt2("id");
    }

    public String getShortName()
    {
        return getString2("super_short_name");
    }

    public boolean isNcaa()
    {
        // A missing slug reads as "" and so is not NCAA; the match ignores case.
        return getSlug().equalsIgnoreCase("ncaa");
    }

    public void setName(String name)
    {
        putString("name", name);
    }

    public boolean hasStandings()
    { return getBoolean2("has_standings"); }

    public boolean isAutoSelect()
    {
        return getBoolean2("rule_auto_select");
    }

    public boolean hasDisplayOrder()
    {
        // -1 is getInt2's default for a missing or null value, so a stored -1 also counts as no
        // display order.
        return getDisplayOrder() != -1;
    }

    public boolean hasTeamLogos()
    {
        return getBoolean2("has_team_logos");
    }
}
