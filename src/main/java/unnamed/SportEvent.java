/*
 * A sports event with an id, title, sport, sort order, score, connector word and the status number
 * that hasPlayers reads. Events sort by sort order and then by title. Equality and hashing use
 * only id, sort order, title and sport, so score, connector, labels and status affect neither.
 */
package unnamed;

import java.util.logging.Level;

public class SportEvent extends LoggingBase implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareSortOrder((SportEvent)o);
    }

    /**
     * Defaults read by the getters; the constructor always overwrites connector.
     */
    private String categoryName = "Game";
    private String teamsLabel = "Teams";
    private String connector = "at";

    private int id;
    private String title;
    private String sport;
    private int sortOrder;
    private int score;
    private int liveStatus;


    /**
     * A null connector becomes at, and any other connector is trimmed, so a padded value such as "
     * vs " is stored as vs.
     */
    public SportEvent(final String sport,
                      final int id,
                      final String title,
                      final int sortOrder,
                      final String connector,
                      int liveStatus)
    {
        this.title = title;
        this.sport = sport;
        this.id = id;
        this.sortOrder = sortOrder;
        this.score = 0;
        this.liveStatus = liveStatus;
        this.connector = connector;

        if (this.connector == null)
        {
            this.connector = "at";
        }
        else
        {
            this.connector = this.connector.trim();
        }
    }

    /**
     * Compares the same four fields that hashCode combines, keeping the two consistent; because
     * getClass must match, a subclass instance never equals a SportEvent.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportEvent that = (SportEvent) o;

        return id == that.getId() &&
                sortOrder == that.sortOrder &&
                !(title != null ? !title.equals(that.getTitle()) : that.getTitle() != null) &&
                !(sport != null ? !sport.equals(that.getSport()) : that.getSport() != null);
    }

    @Override
    public int hashCode()
    {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (sport != null ? sport.hashCode() : 0);
        result = 31 * result + id;
        result = 31 * result + sortOrder;
        return result;
    }

    public int getId()
    {
        return id;
    }

    public String getSport()
    {
        return sport;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * A null argument sorts this event after it. Equal sort orders compare titles alphabetically;
     * otherwise sort orders compare ascending, so 3 comes before 7. If the title comparison
     * throws, as it does for a null title, the error is logged and 0 is returned.
     */
    public int compareSortOrder(SportEvent o)
    {
        int res = 0;

        if (o == null)
        {
            res = 1;
        }
        else
        {
            try
            {
                if (getSortOrder() == o.getSortOrder())
                {
                    res = title.compareTo(o.title);
                }
                else
                {
                    Integer myOrder = getSortOrder();
                    Integer theirOrder = o.getSortOrder();
                    res = myOrder.compareTo(theirOrder);
                }
            }
            catch (Throwable t)
            {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }

        return res;
    }

    @Override
    public String toString()
    {
        return title;
    }

    /**
     * Matches the sport name case-insensitively against four names and requires a non-null sport.
     */
    public boolean isTeamSport()
    {
        return
            getSport().equalsIgnoreCase("soccer")
            || getSport().equalsIgnoreCase("cricket")
            || getSport().equalsIgnoreCase("rugby")
            || getSport().equalsIgnoreCase("tennis")
        ;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    /**
     * A null passed to setCategoryName reads back as Game.
     */
    public String getCategoryName()
    {
        return categoryName == null ?
            "Game"
            : categoryName
        ;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public int getScore()
    {
        return score;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Returns the same value as getTeamsLabel.
     */
    public String getTeamsText()
    {
        return getTeamsLabel();
    }

    public String getTeamsLabel()
    {
        return teamsLabel;
    }

    public void setTeamsLabel(String teamsLabel)
    {
        this.teamsLabel = teamsLabel;
    }

    public boolean hasPlayers()
    {
        // The sport's team entity type (sportinfo's team_entity_type): 1 is players.
        return liveStatus == 1;
    }

    public String getConnector()
    {
        return connector;
    }
}
