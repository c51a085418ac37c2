/*
 * Click handler that opens the sports selection screen. Errors are logged rather than thrown.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class RefreshClickListener implements View.OnClickListener {

    final AbstractActivity activity;

    public RefreshClickListener(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onClick(View view) {

        try {
            activity.launchSportsSelect();
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
