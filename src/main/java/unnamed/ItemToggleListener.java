/*
 * Callback for an ImageCacheRequest being selected or deselected; it also receives Volley error
 * responses.
 */
package unnamed;

import com.android.volley.Response;

public interface ItemToggleListener extends Response.ErrorListener {

    public void onItemToggled(ImageCacheRequest item, boolean selected);
}
