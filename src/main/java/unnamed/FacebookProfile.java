/*
 * Stores a Facebook user's id, first and last name, and email in a JSON object under Graph field
 * names, and reads them back. The picture address is only built as a string from the stored id,
 * with no request made.
 */
package unnamed;

import org.json.JSONObject;

public class FacebookProfile extends JsonModel
{
    public FacebookProfile(final String id, final String firstName, final String lastName, final String email)
    {
        super(new JSONObject());
        putString("id", id);
        putString("first_name", firstName);
        putString("last_name", lastName);
        putString("email", email);
    }

    public String getId()
    {
        return getString2("id");
    }

    public String getFirstName()
    {
        return getString2("first_name");
    }

    public String getLastName()
    {
        return getString2("last_name");
    }

    public String getEmail()
    {
        return getString2("email");
    }

    public String getPictureUrl()
    {
        return "http://graph.facebook.com/" + getId() + "/picture";
    }
}
