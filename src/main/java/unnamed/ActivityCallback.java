/*
 * Callback handed an AbstractActivity through its single onActivity method.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

public interface ActivityCallback {
    void onActivity(AbstractActivity activity);
}
