/*
 * A TV device backed by JSON with a name, id, auth type, model and wifi. A real device identifies
 * itself by its whole JSON text, while the ids -1 and -2 mark placeholder entries that keep their
 * plain id; TvSubscription stores devices as that text and rebuilds them from it. Devices sort by
 * name, and mergeFrom copies fields in from another model.
 */
package unnamed;

import java.util.Iterator;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class TvDevice extends JsonModel implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareName((TvDevice)o);
    }

    public TvDevice(JSONObject json)
    {
        super(json);
    }

    public TvDevice(String id, String description) throws JSONException
    {
        super(new JSONObject());
        getJson().put("name", description);
        getJson().put("id", id);
    }

    public String getName()
    {
        return getString2("name");
    }
    /**
     * A placeholder returns its plain id, such as -2. Any other device returns its full JSON
     * serialization, so changing any field changes this id.
     */
    public String getDeviceId()
    {
        return isPlaceholder() ? getString2("id") : getJson().toString();
    }

    public boolean isPlaceholder()
    {
        String id = getString2("id");
        return "-1".equals(id) || "-2".equals(id);
    }

    public String getAuthType()
    {
        return getString2("auth_type");
    }

    @Override
    public String toString()
    {
        StringBuilder description = new StringBuilder(getName());

        return description.toString();
    }

    /**
     * A null own name sorts first, and a null argument sorts after this device.
     */
    public int compareName(TvDevice tvDevice)
    {
        return getName() == null ?
               -1
               : tvDevice == null ?
                 1
                 : getName().compareTo(tvDevice.getName())
        ;
    }

    public boolean isPairing()
    {
        return "pairing".equals(getAuthType());
    }

    public String getModel()
    {
        return getString2("model");
    }

    /**
     * Copies every key of the other model except code, overwriting existing values under the same
     * key; a JSON error stops the copy partway and is logged.
     */
    public void mergeFrom(JsonModel json)
    {
        try
        {
            Iterator<String> keys = json.getJson().keys();

            while(keys.hasNext())
            {
                final String key = keys.next();

                if(!"code".equals(key))
                    getJson().put(key, json.getJson().get(key));
            }
        }
        catch (JSONException e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    public String getWifi()
    {
        return getString2("wifi");
    }

    public String toJsonString()
    {
        return getJson().toString();
    }
}
