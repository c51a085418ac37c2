/*
 * Dialog button handler that finishes the add-friends activity, whichever button was pressed,
 * because the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

public class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final AddFbFriendsActivity activity;

    public FinishActivityClickListener(AddFbFriendsActivity ac) {
        activity = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
