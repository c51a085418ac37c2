/*
 * Builds the rows of the add-friends selection list from the fragment's selection types. Each row
 * gets a label, an icon chosen by type and, for the search and email types, a section header above
 * it. The fragment's click listener is attached to each row's selectable item. Failures while
 * binding are caught and logged, and whatever view exists is still returned.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AddFriendsFragment;
import com.zalsavan.gtv.activity.friends.AddFriendsFragment.ADD_FRIENDS_SELECTION_TYPE;

import java.util.logging.Level;

public class AddFriendsSelectionAdapter extends ArrayAdapter<ADD_FRIENDS_SELECTION_TYPE> {

	final AddFriendsFragment fragment;

	public AddFriendsSelectionAdapter(AddFriendsFragment fragment, Context context) {
		// The fragment's own mSelectionTypes list backs the adapter, so positions here match those
		// the click listener reads from the same list.
		super(context, LayoutResources.add_friend_select_list_item, fragment.mSelectionTypes);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			AbstractActivity activity = fragment.getFragsActivity();
			if (activity == null) {
				// With no activity nothing can be inflated, so convertView is returned as given,
				// possibly null.
				return convertView;
			}

			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(LayoutResources.add_friend_select_list_item, null);
			}

			if (convertView == null) {
				return null;
			}

			ADD_FRIENDS_SELECTION_TYPE type = getItem(position);
			// The row's view is tagged with its selection type.
			convertView.setTag(type);

			TextView text = (TextView) convertView.findViewById(ViewIds.text);
			text.setText(type.getLabel());

			TextView separator = (TextView) convertView.findViewById(ViewIds.separator);
			ImageView icon = (ImageView) convertView.findViewById(ViewIds.icon);
			// Rows are recycled, so the header must be hidden or shown on every bind; showSep
			// makes that choice so that a reused header row does not keep its old header.
			boolean showSep = false;
			switch (type.normalized()) {
				case ADD_FRIENDS_SELECTION_TYPE_SEARCH: {
					separator.setText("Find friends to follow");
					icon.setImageDrawable(fragment.getResources().getDrawable(DrawableIds.search_icon));
					showSep = true;
					break;
				}

				case ADD_FRIENDS_SELECTION_TYPE_EXPERTS: {
					icon.setImageDrawable(fragment.getResources().getDrawable(DrawableIds.expert_icon));
					break;
				}
				
				case ADD_FRIENDS_SELECTION_TYPE_FACEBOOK: {
					icon.setImageDrawable(fragment.getResources().getDrawable(DrawableIds.facebook_icon));
					break;
				}

				case ADD_FRIENDS_SELECTION_TYPE_EMAIL: {
					icon.setImageDrawable(fragment.getResources().getDrawable(DrawableIds.mail_icon));
					showSep = true;
					separator.setText("Invite friends to join Zalsavan");
					break;
				}

				case ADD_FRIENDS_SELECTION_TYPE_SMS: {
					icon.setImageDrawable(fragment.getResources().getDrawable(DrawableIds.sms_icon));
					break;
				}
			}

			if (showSep) {
				separator.setVisibility(View.VISIBLE);

				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) separator.getLayoutParams();
				if (mlp != null) {
					// A header on the first row sits flush at the top, while later headers get
					// list_sep_top_margin. For example, a search row at position 0 gets 0, and an
					// email row at position 3 gets the dimension value.
					if (position == 0) {
						mlp.topMargin = 0;
					} else {
						mlp.topMargin = fragment.getResources().getDimensionPixelSize(DimensionIds.list_sep_top_margin);
					}
				}
			} else {
				separator.setVisibility(View.GONE);
			}

			RelativeLayout selectableItem = (RelativeLayout) convertView.findViewById(ViewIds.selectable_item);
			// The listener goes on the inner selectable item, not on the row view itself.
			selectableItem.setOnClickListener(fragment.clickListener);
		} catch (OutOfMemoryError e) {
			// On out-of-memory the code requests garbage collection and then hands the error to
			// the activity. The row may be returned only partly bound.
			System.gc();
			System.gc();

			AbstractActivity activity = fragment.getFragsActivity();
			if (activity != null) {
				activity.handleOutOfMemory(e);
			}
		} catch (Throwable e) {
			// Any other failure is logged, and convertView is still returned below.
			fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}

		return convertView;
	}

}
