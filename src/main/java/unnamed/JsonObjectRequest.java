/*
 * Volley request that sends an optional JSONObject as its body and parses the response into a
 * JSONObject. A null request object becomes a null body string.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonBodyRequest<JSONObject>
{
	public JsonObjectRequest(final int method, final String url, final JSONObject jsonRequest, final Response.Listener<JSONObject> listener,
													 final ErrorListener errorListener)
	{
		super(method, url, (jsonRequest == null ? null : jsonRequest.toString()), listener, errorListener);
	}

	@Override protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		try
		{
			// Decodes the bytes with the charset named in the response headers. A bad charset or
			// malformed JSON becomes a ParseError for the error listener instead of throwing.
			final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		}
		catch (final UnsupportedEncodingException e)
		{ return Response.error(new ParseError(e)); }
		catch (final JSONException je)
		{ return Response.error(new ParseError(je)); }
	}
}
