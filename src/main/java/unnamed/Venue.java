package unnamed;

import org.json.JSONObject;

public class Venue extends JsonModel implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareName((Venue)o);
    }

    public Venue(final JSONObject json)
    {
        super(json);
    }

    public String getId()
    {
        return getString2("id");
    }

    public String getName()
    {
        return getString2("name");
    }

    public String getLocation()
    {
        return getString2("location");
    }

    /**
     * A null own name sorts first; two null names compare equal. Otherwise a null argument or argument name sorts first.
     */
    public int compareName(Venue stadium)
    {
        return getName() == null ?
               (stadium != null && stadium.getName() == null ? 0 : -1)
               : stadium == null || stadium.getName() == null ?
                 1
                 : getName().compareTo(stadium.getName())
        ;
    }

    public String getCtvType()
    {
        return getString2("ctv_type");
    }
}
