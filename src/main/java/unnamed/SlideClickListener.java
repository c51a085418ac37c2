/*
 * Click handler that calls the activity's navigateUp, with no error handling of its own.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

public class SlideClickListener implements View.OnClickListener {

    final AbstractActivity activity;

    public SlideClickListener(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onClick(View view) {

        activity.navigateUp();
    }
}
