/*
 * Pairs a League with how it is listed: index, title, sort key, display and subtitle text, a rank
 * and a selected flag, all fixed at construction. Natural order is by rank then sort key, and
 * equals and hashCode cover every field, with the league compared by id through League.equals.
 */
package unnamed;

/**
 * A league entry with its display data, rank and selection state.
 */
public class LeagueListing implements Comparable
{
    private League league;
    private int index;
    private String title;
    private String sortKey;
    private String displayName;
    private String subtitle;
    private int rank;
    private boolean selected;

    @Override
    public int compareTo(Object o)
    {
        // Casts without checking, so comparing with another type throws ClassCastException.
        return compareByRank((LeagueListing)o);
    }

    public LeagueListing(League league, int index, String title, String sortKey, String displayName, String subtitle,
                         int rank, boolean selected)
    {
        this.league = league;
        this.index = index;
        this.title = title;
        this.sortKey = sortKey;
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.rank = rank;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LeagueListing that = (LeagueListing) o;

        // Every field takes part, so two listings for the same league differ if rank, selection or
        // any text differs.
        if (index != that.index) return false;
        if (rank != that.rank) return false;
        if (selected != that.selected) return false;
        if (league != null ? !league.equals(that.league) : that.league != null) return false;
        if (sortKey != null ? !sortKey.equals(that.sortKey) : that.sortKey != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        //noinspection RedundantIfStatement
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = index;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (sortKey != null ? sortKey.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + rank;
        // Uses League.hashCode, which is the league id, matching the id-based League.equals used
        // in equals.
        result = 31 * result + (league != null ? league.hashCode() : 0);
        result = 31 * result + (selected ? 1 : 0);
        return result;
    }

    public int compareByRank(LeagueListing other)
    {
        // Example: ranks 2 and 5 give a negative result; equal ranks fall back to sortKey string
        // order, such as "b" after "a", which needs this listing's sortKey to be non-null. Hidden
        // listings, with negative ranks, sort before all others.
        int result = Integer.valueOf(rank).compareTo(other.rank);
        if (result == 0)
            return sortKey.compareTo(other.sortKey);
        else
            return result;
    }

    /**
     * Returns the display name.
     * @return The display name
     */
    public String toString()
    {
        return displayName;
    }

    /**
     * Returns the title.
     * @return The title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the sort key.
     * @return The sort key
     */
    public String getSortKey()
    {
        return sortKey;
    }

    /**
     * Returns the index.
     * @return The index
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Returns the league.
     * @return The league
     */
    public League getLeague()
    {
        return league;
    }

    public String getDisplayName()
    { return displayName; }

    public boolean isHidden()
    {
        // Any negative rank marks the listing hidden; 0 and above are not hidden.
        return rank < 0;
    }

    /**
     * Delegates to the league's slug check, so the listing must hold a non-null league.
     */
    public boolean isNcaaLeague()
    { return getLeague().isNcaa(); }

    public boolean isSelected()
    { return selected; }
}
