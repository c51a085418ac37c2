/*
 * A team record backed by server JSON holding an id, names, and the ids of its league and league
 * group. Teams sort by name, and findLeague resolves the league from a collection. The
 * display-name methods consult an IService to decide whether to add the sport title after the name
 * for NCAA teams.
 */
package unnamed;

import com.zalsavan.gtv.IService;

import java.util.Collection;
import java.util.logging.Level;

import org.json.JSONObject;

public class Franchise extends JsonModel implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareName((Franchise)o);
    }

    public Franchise(final JSONObject json)
    {
        super(json);
    }

    /**
     * When either name is null the result is 0, so such teams compare equal to every other team
     * under compareTo.
     */
    public int compareName(Franchise team)
    {
        return getName() != null && team.getName() != null ? getName().compareTo(team.getName()) : 0;
    }

    public String getShortName()
    {
        return getString2("short_name");
    }

    @Override
    public String toString()
    {
        return getName();
    }

    public int getId()
    {
        return getInt2("id");
    }

    public String getName()
    {
        return getString2("name");
    }

    /**
     * A linear scan that returns the first league whose id matches league_id, or null when none
     * matches or leagues is empty.
     */
    public League findLeague(Collection<League> leagues)
    {
        League result = null;

        int leagueId = getLeagueId();

        for (League league : leagues)
        {
            if (league.getId() == leagueId)
            {
                result = league;
                break;
            }
        }

        return result;
    }

    public int getLeagueGroupId()
    {
        return getInt2("league_group_id");
    }

    public int getLeagueId()
    {
        return getInt2("league_id");
    }

    public String getDisplayShortName(IService service)
    {
        return appendLeagueSuffix(getShortName(), service);
    }

    public String getDisplayName(IService service)
    {
        return appendLeagueSuffix(getName(), service);
    }

    /**
     * The league group listing is checked first. Only when it is missing or not NCAA is the league
     * found by league_id consulted, and its sport title then replaces any suffix taken from the
     * listing. Example: name Tigers with an NCAA league whose sport title is Football gives Tigers
     * Football. A null service, a non-NCAA team or any thrown error returns name unchanged, and
     * the error is logged.
     */
    private String appendLeagueSuffix(String name, IService service)
    {
        if (service != null)
        {
            try
            {
                boolean isNcaa = false;
                String suffix = "";

                LeagueListing alert = service.getAlertById(getLeagueGroupId());

                if(alert != null)
                {
                    isNcaa = alert.isNcaaLeague();
                    suffix = alert.getLeague().getSport().getTitle();
                }

                if(!isNcaa)
                {
                    League league = service.getTeamByIndex(getLeagueId());

                    if(league != null)
                    {
                        isNcaa = league.isNcaa();
                        suffix = league.getSport().getTitle();
                    }
                }

                if(isNcaa)
                {
                    name += " " + suffix;
                }
            }
            catch (Throwable t)
            {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
        return name;
    }
}
