/*
 * Wraps a colon-separated auth token string and extracts the user id from it by Base64-decoding
 * the first segment into JSON and reading its u field.
 */
package unnamed;

import android.util.Base64;

import java.util.StringTokenizer;
import java.util.logging.Level;

import org.json.JSONObject;

public class AuthToken extends LoggingBase
{
    private String token;

    public AuthToken(final String authToken)
    {
        this.token = authToken;
    }

    /**
     * Returns null when the token is null or empty, or when the decoded JSON has no u key.
     * Decoding or parsing failures are logged, not thrown, and also give null.
     */
    public String getUserId()
    {
        String result = null;

        try
        {
            if (token != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(token, ":");

                if (tokenizer.countTokens() >= 1)
                {
                    // the first segment is URL-safe Base64 encoded JSON
                    final byte[] bytes = Base64.decode(tokenizer.nextToken(), Base64.URL_SAFE);
                    final String jsonString = new String(bytes);
                    final JSONObject json = new JSONObject(jsonString);

                    if (json.has("u"))
                    {
                        result = json.getString("u");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return result;
    }
}
