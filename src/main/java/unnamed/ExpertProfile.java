/*
 * A Friend built from JSON that also passes the same JSON to loadName and reports the expert flag.
 */
package unnamed;

import org.json.JSONObject;

public class ExpertProfile extends Friend
{
    public ExpertProfile(JSONObject json)
    {
        super(json);
        loadName(json);
    }

    public boolean isExpert()
    {
        return getBoolean2("expert");
    }
}
