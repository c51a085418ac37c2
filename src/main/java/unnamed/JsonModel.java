/*
 * Base for models backed by a mutable org.json JSONObject. Typed getters read a key and fall back
 * to a default when it is absent or unreadable ("" for strings, -1 for ints, false for booleans,
 * null for objects, an empty array for arrays), logging the failure instead of throwing. Setters
 * and put methods write straight into the same object, which subclasses also reach through
 * getJson. Equality and hashing compare the serialized JSON text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonModel extends LoggingBase
{
    protected JSONObject json;

    public JsonModel(JSONObject json)
    {
        // Keeps the given reference, so later writes through this model also change the caller's
        // object.
        this.json = json;
    }

    public String getString2(String key)
    {
        String value = "";
        try
        {
            if (json.has(key))
                value = json.getString(key);
        }
        catch (Throwable ex)
        {
            getLogger().log(Level.WARNING, "getString() key not found: " + key);
        }
        return value;
    }

    protected void setString2(String key, String value)
    {
        try
        {
            json.put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.WARNING, "setString() error: " + e.getMessage());
        }
    }

    public int getInt2(String key)
    {
        // The isKeyNull check makes a JSON null value return -1 rather than failing in getInt; -1
        // is also what absent or unreadable values give, so callers cannot tell these cases apart.
        int value = -1;
        try
        {
            if (json.has(key) && !isKeyNull(key))
                value = json.getInt(key);
        } catch (Throwable ex)
        {
            getLogger().log(Level.WARNING, "getInt() key not found: " + key);
        }
        return value;
    }

    protected void setInt2(String key, int value)
    {
        try
        {
            json.put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.WARNING, "setInt() error: " + e.getMessage());
        }
    }

    public boolean getBoolean2(String key)
    {
        boolean value = false;
        try
        {
            if (json.has(key))
                value = json.getBoolean(key);
        } catch (Throwable ex)
        {
            getLogger().log(Level.WARNING, "getBoolean() key not found: " + key);
        }
        return value;
    }

    protected void setBoolean2(String key, boolean value)
    {
        try
        {
            json.put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.WARNING, "setBoolean() error: " + e.getMessage());
        }
    }

    public String toString()
    {
        return json.toString();
    }

    /**
     * Returns the live object; subclasses such as Friend write to it directly instead of going
     * through the logged setters here.
     */
    public JSONObject getJson()
    {
        return json;
    }

    public JSONObject getJsonObject2(String key)
    {
        JSONObject value = null;
        try
        {
            if (json.has(key))
                value = json.getJSONObject(key);
        } catch (Throwable ex)
        {
            getLogger().log(Level.WARNING, "getJsonObject() key not found: " + key);
        }
        return value;
    }

    /**
     * Replaces the backing object; every accessor reads the field on each call, so all later reads
     * and writes use the new object.
     */
    public void setJson(JSONObject json)
    {
        this.json = json;
    }

    /**
     * Returns a list of trimmed strings that were separated by commas in
     * the specified string.
     * @param str The source string
     * @return A list of trimmed strings
     */
    protected List<String> splitCommaList(String str)
    {
        // Example: " a, ,b " gives ["a", "b"] because pieces left empty after trimming are
        // dropped; null gives an empty list.
        List<String> list = new ArrayList<>();
        if (str != null)
        {
            for (String s : str.split(","))
            {
                s = s.trim();
                if (s.length() != 0)
                {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public JSONArray getJsonArray(String key)
    {
        // Starts from a new empty array so absent or unreadable keys never return null.
        JSONArray value = new JSONArray();
        try
        {
            if (json.has(key))
                value = json.getJSONArray(key);
        } catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return value;
    }

    /**
     * @param key Name of the key to look for.
     * @return Return true if the key is missing or its value is null.
     */
    public boolean isKeyNull(String key)
    {
        return json.isNull(key);
    }

    /**
     * @param key The name of the key to check for.
     * @return Return true if key is present, whether or not it's null.
     */
    public boolean hasKey(String key)
    {
       return json.has(key);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsonModel jsonModel = (JsonModel) o;

        // Two models are equal only when their classes match exactly and their JSON serializes to
        // the same text; hashCode uses the same text so equal models hash alike.
        return !(json != null ? !json.toString().equals(jsonModel.json.toString()) : jsonModel.json != null);
    }

    @Override
    public int hashCode()
    {
        return json != null ? json.toString().hashCode() : 0;
    }

    /**
     * putString, putBoolean and putInt write like the setters above but log failures as SEVERE
     * with the exception rather than a WARNING message.
     */
    protected void putString(String key, String value)
    {
        try
        {
            getJson().put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    protected void putBoolean(String key, boolean value)
    {
        try
        {
            getJson().put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    protected void putInt(String key, int value)
    {
        try
        {
            getJson().put(key, value);
        } catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
