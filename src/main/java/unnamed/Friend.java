/*
 * Represents a friend entry backed by a JSON object: every accessor reads or writes a key of that
 * shared JSON directly, logging any JSONException and falling back to a default. Identity for
 * equals and hashCode is the pair of "uid" and "sid", while natural ordering through compareTo is
 * by case-insensitive name, so two friends can sort as tied yet be unequal. loadName builds the
 * "name" key from the first and last name of a given JSON object.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends JsonModel implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        // Casts without checking, so comparing with a non-Friend throws ClassCastException.
        return compareByName((Friend)o);
    }

    public Friend(JSONObject json)
    {
        super(json);
    }

    public int getUid()
    {
        // A missing "uid" yields -1, and that -1 goes straight into hashCode as the starting
        // value.
        int result = -1;
        try
        {
            if (getJson().has("uid"))
                result = getJson().getInt("uid");
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }

    public void setUid(int uid)
    {
        try
        {
            getJson().put("uid", uid);
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public String getSid()
    {
        String result = null;
        try
        {
            if (getJson().has("sid"))
                result = getJson().getString("sid");
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }

    /**
     * Alias of isFollowing; both read the same "is_fol" key, and a missing key counts as not
     * following.
     */
    public boolean isFollowed()
    { return isFollowing(); }

    public boolean isFollowing()
    {
        boolean result = false;
        try
        {
            if (getJson().has("is_fol") && getJson().getBoolean("is_fol"))
                result = true;
        }
        catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }

    /**
     * Alias of setFollowing, writing the same "is_fol" key.
     */
    public void setFollowed(boolean isFollowing)
    { setFollowing(isFollowing); }

    public void setFollowing(boolean isFollowing)
    {
        try
        {
            getJson().put("is_fol", isFollowing);
        }
        catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public String getName()
    {
        String name = null;
        try
        {
            // getString throws when "name" is absent, so a missing name is logged as SEVERE and
            // null is returned; compareByName relies on that null.
            name = getJson().getString("name");
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return name;
    }

    public void setName(String name)
    {
        try
        {
            getJson().put("name", name);
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public String getFirstName()
    {
        String name = null;
        try
        {
            // As in getName, a missing "fname" is logged and yields null; getLastName does the
            // same for "lname".
            name = getJson().getString("fname");
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return name;
    }

    public String getLastName()
    {
        String name = null;
        try
        {
            name = getJson().getString("lname");
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return name;
    }

    public void setFirstName(String name)
    {
        try
        {
            getJson().put("fname", name);
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public void setLastName(String name)
    {
        try
        {
            getJson().put("lname", name);
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // Both uid and sid must match. An unset uid (-1) or a missing sid only matches another
        // unset one.
        if (getUid()!= friend.getUid()) return false;
        if (getSid()!= null ? !getSid().equals(friend.getSid()) : friend.getSid() != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines uid and sid with the usual 31 multiplier over exactly the fields equals
        // compares, so equal friends share a hash.
        int result = getUid();
        result = 31 * result + (getSid() != null ? getSid().hashCode() : 0);
        return result;
    }

    public int compareByName(Friend other)
    {
        int result = 0;
        // A missing name sorts before any name. Two unnamed friends tie.
        if (getName() != null && other.getName() != null)
        {
            // Lowercasing both names makes the order case-insensitive, so "anna" and "Anna"
            // compare as 0.
            result = getName().toLowerCase().compareTo(other.getName().toLowerCase());
        }
        else if (getName() != null)
        {
            result = 1;
        }
        else if (other.getName() != null)
        {
            result = -1;
        }
        return result;
    }

    public void setInvited(boolean isInvited)
    {
        try
        {
            getJson().put("is_invited", isInvited);
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public boolean isInvited()
    {
        boolean result = false;
        try
        {
            // A missing "is_invited" key counts as not invited.
            if (getJson().has("is_invited") && getJson().getBoolean("is_invited"))
                result = true;
        } catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }

    protected void loadName(JSONObject json)
    {
        String name = null;
        try
        {
            // Reads from the json argument, not this friend's own JSON, and stores the result
            // here. Missing parts become empty strings around the single space, so fname "Ann"
            // alone gives "Ann " and neither part gives " ".
            name =
                (json.has("fname") ? json.getString("fname") : "") + " " +
                (json.has("lname") ? json.getString("lname") : "");
            setName(name);
        }
        catch(JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
