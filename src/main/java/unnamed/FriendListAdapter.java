/*
 * Binds a friend fragment's ExpertProfile entries to list rows. The adapter is backed by the
 * fragment's friends list, so changes to that list show after notifyDataSetChanged. For each row,
 * getView fills in the name and lets the fragment set up the button, right-hand text, checkmark
 * and badge. It then shows the cached picture, or a blank one, and tags the selectable area with
 * the profile for FriendItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AbstractFriendFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;

import java.util.logging.Level;

public class FriendListAdapter extends ArrayAdapter<ExpertProfile> {
    final AbstractFriendFragment fragment;
    /**
     * One listener instance is shared by every row; it finds the row from the clicked view.
     */
    private FriendItemClickListener clickListener = new FriendItemClickListener(this);

    public FriendListAdapter(AbstractFriendFragment fragment, Context context) {
        super(context, LayoutResources.friend_list_item, fragment.friends);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view  = convertView;
        try {
            final FriendsActivity activity = (FriendsActivity) fragment.getFragsActivity();
            // Without an activity, the recycled view is returned unchanged and may be null.
            if (activity == null) return convertView;
            view = null == convertView ? activity.getLayoutInflater().inflate(LayoutResources.friend_list_item, null) : convertView;
            if (view == null)
                return null;
            final ExpertProfile expert = getItem(position);
            TextView text = (TextView) view.findViewById(ViewIds.friend_name);
            text.setText(expert.getName());
            Button btn = (Button) view.findViewById(ViewIds.friend_button);
            fragment.setupButton(btn, expert);
            TextView friendText = (TextView) view.findViewById(ViewIds.right_text);
            fragment.setupRightText(friendText, expert);
            ImageView checkmark  = (ImageView) view.findViewById(ViewIds.checkmark);
            fragment.setupCheckmark(checkmark, expert);
            ImageView badge  = (ImageView) view.findViewById(ViewIds.friend_expert_badge);
            fragment.setupBadge(badge, expert);

            ImageCache service = activity.getImageCache();
            // The bitmap is looked up by the user id as a string, with the picture URL built from
            // the same id.
            Bitmap bm = service.getBitmap(String.valueOf(expert.getUid()), activity.getApp().getPictureUrl(String.valueOf(expert.getUid())));

            ImageView displayView = (ImageView) view.findViewById(ViewIds.friend_pic);
            // Clearing the image when there is no bitmap keeps a recycled row from showing the
            // previous friend's picture.
            if (bm != null) {
                displayView.setImageBitmap(bm);
            } else {
                displayView.setImageBitmap(null);
            }
            View selView = view.findViewById(ViewIds.selectable_item);
            selView.setTag(expert);
            selView.setOnClickListener(clickListener);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            final AbstractActivity activity  = fragment.getFragsActivity();
            if (null != activity) activity.handleOutOfMemory(e);
        } catch (Throwable e) {
            fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return view;
    }
}
