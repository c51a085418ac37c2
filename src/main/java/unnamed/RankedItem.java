/*
 * A label with a rank and an optional order, sortable so that ordered items come first.
 */
package unnamed;

public class RankedItem implements Comparable
{
    private String label;
    private int rank;
    private Integer order;

    @Override
    public int compareTo(Object o)
    {
        return compareRanking((RankedItem) o);
    }

    public RankedItem(String label, int rank, Integer order)
    {
        this.label = label;
        this.rank = rank;
        this.order = order;
    }

    public String getLabel()
    {
        return label;
    }

    public int getRank()
    {
        return rank;
    }

    public Integer getOrder()
    {
        return order;
    }

    /**
     * Items with an order sort before those without. Among ordered items the larger order comes
     * first: order 5 sorts before order 2 because the reversed call 2.compareTo(5) is negative.
     * Equal orders, or two missing orders, fall back to ascending rank.
     */
    public int compareRanking(RankedItem item)
    {
        if (getOrder() == null)
            return item.getOrder() == null ? Integer.valueOf(getRank()).compareTo(item.getRank()) : 1;

        if (item.getOrder() == null)
            return -1;

        int comparison = item.getOrder().compareTo(getOrder());

        if (comparison == 0)
            comparison = Integer.valueOf(getRank()).compareTo(item.getRank());

        return comparison;
    }
}
