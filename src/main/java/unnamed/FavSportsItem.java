/*
 * Models one row of the favourite sports list: an optional group header, a title, a subtitle, an
 * alert flag, a sort number, and which of three kinds it is. Each public constructor takes a sport
 * listing, a league or a team, derives the title and sort number from it, and sets exactly one of
 * isSport, isLeague and isTeam. Items order by title, then subtitle.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

public class FavSportsItem implements Comparable<FavSportsItem> {
	final SettingsFavSportsActivity activity;
    public String separator;
    public final String title;
    public String subtitle;
    public final boolean alert;
    public boolean isSport, isTeam, isLeague;
    public final int sortOrder;
    
    private FavSportsItem(SettingsFavSportsActivity activity, String separator, String title, String subtitle, boolean alert, int sortOrder) {
    	this.activity = activity;
        this.separator = separator;
        this.title = title;
        this.subtitle = subtitle;
        this.alert = alert;
        this.sortOrder = sortOrder;
    }
    
    public FavSportsItem(SettingsFavSportsActivity activity, String separator, boolean alert, LeagueListing sport) {
        // A sport's title is its league name and its sort key joined by a space, and its sort
        // number is the listing's index.
        this(activity, separator, sport.getLeague().getName() + " " + sport.getSortKey(), "", alert, sport.getIndex());
        isLeague = false;
        isSport = true;
        isTeam = false;
    }

    public FavSportsItem(SettingsFavSportsActivity activity, String separator, boolean alert, League league) {
        this(activity, separator, league.getName(), "", alert, league.getId());
        isLeague = true;
        isSport = false;
        isTeam = false;
    }
    
    public FavSportsItem(SettingsFavSportsActivity activity, String separator, boolean alert, Franchise team) {
        // Building a team's display name needs the activity's service, so the service must be
        // available when team items are made.
        this(activity, separator, team.getDisplayName(activity.getService()), "", alert, team.getId());
        isLeague = false;
        isSport = false;
        isTeam = true;
    }

    @Override
    public int compareTo(FavSportsItem other) {
        return compareByTitle(other);
    }

    /**
     * If either title is null the result is 0, and the subtitle breaks ties only when both are
     * non-null: "Lakers" with "" against "Lakers" with "West" gives a negative result.
     */
    public int compareByTitle(FavSportsItem other) {
        int res = 0;
        if(null != this.title && null != other.title) {
            res = this.title.compareTo(other.title);
            if(0 == res) {
                if(null != this.subtitle && null != other.subtitle) {
                    res = this.subtitle.compareTo(other.subtitle);
                }
            }
        }

        return res;
    }

    @Override
    public String toString() {
        return "FavoriteSports(): " + this.title + " - " + this.subtitle;
    }
}
