/*
 * Binds the activity's experts list to expert rows. The ArrayAdapter is built over that same list
 * object, so changes made to it show after a refresh. getView inflates a row only when none is
 * recycled and fills it from the Competition at the position. It then sets the picture from the
 * image cache and picks one of three right-side states from following and login status. The
 * Competition is stored as a tag on the clickable views, and the click listeners read it back.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;

import java.util.logging.Level;

public class ExpertsListAdapter extends ArrayAdapter<Competition> {
	final ExpertsActivity activity;
	
	public ExpertsListAdapter(ExpertsActivity activity, Context context) {
		super(context, LayoutResources.experts_list_item, ExpertsActivity.getExperts(activity));
		this.activity = activity;
		
		activity.getImageCache().registerAdapter(this);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View singleExpert = convertView;
		try {
			if (singleExpert == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				singleExpert = inflater.inflate(LayoutResources.experts_list_item, null);
				// Only freshly inflated rows get a holder; recycled rows already carry one as
				// their tag, which the cast below relies on.
				initHolder(singleExpert);
			}
			if (singleExpert == null) {
				return null;
			}
			
			// An out-of-range position returns the row as it is, keeping its earlier content,
			// instead of failing on get.
			if (position < 0) {
				return singleExpert;
			}
			if (position >= ExpertsActivity.getExperts(activity).size()) {
				return singleExpert;
			}
			
			Competition expert = ExpertsActivity.getExperts(activity).get(position);
			ExpertViewHolder holder = (ExpertViewHolder) singleExpert.getTag();
			
			// The separator is shown only on rows whose Competition is selected. The first row
			// gets no top margin, so the header sits flush at the top.
			if (expert.isSelected()) {
				holder.separator.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.separator.getLayoutParams();
				if (params != null) {
					if (position == 0) {
						params.topMargin = 0;
					} else {
						params.topMargin = activity.getResources().getDimensionPixelSize(DimensionIds.list_sep_top_margin);
					}
				}
				
				CompetitionGroup group = expert.getGroup();
				if (group != null) {
					holder.separator.setText(group.getName());
				}
			} else {
				holder.separator.setVisibility(View.GONE);
			}
			
			holder.name.setText(expert.getName());
			holder.title.setText(expert.getTitle());
			
			int order = expert.getOrder();
			// The order number, as a string, serves both as the cache key and for building the
			// image URL. A cache miss clears the picture, so a recycled row does not keep the
			// previous expert's image.
			Bitmap memoryPic = activity.getImageCache().getBitmap(String.valueOf(order), activity.getApp().getImageUrl(String.valueOf(order)));
			if (memoryPic != null) {
				holder.friendPic.setImageBitmap(memoryPic);
			} else {
				holder.friendPic.setImageBitmap(null);
			}
			
			// Following shows a blue check. Logged in but not following shows an add-user icon and
			// the right text. Logged out shows the follow button, which carries its own listener
			// and tag.
			if (expert.isFollowing()) {
				holder.friendButton.setVisibility(View.GONE);
				holder.checkmark.setVisibility(View.VISIBLE);
				holder.checkmark.setImageResource(DrawableIds.bluecheck);
				holder.rightText.setVisibility(View.GONE);
			} else if (activity.getApp().isLoggedIn()) {
				holder.friendButton.setVisibility(View.GONE);
				holder.checkmark.setVisibility(View.VISIBLE);
				holder.checkmark.setImageResource(DrawableIds.ic_action_user_add);
				holder.rightText.setVisibility(View.VISIBLE);
			} else {
				holder.friendButton.setVisibility(View.VISIBLE);
				holder.friendButton.setOnClickListener(new ExpertFollowClickListener(activity));
				holder.friendButton.setTag(expert);
				
				holder.checkmark.setVisibility(View.GONE);
				holder.rightText.setVisibility(View.GONE);
			}
			
			holder.selectableItem.setTag(expert);
			holder.selectableItem.setOnClickListener(ExpertsActivity.getItemClickListener(activity));
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			activity.handleOutOfMemory(e);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		return singleExpert;
	}
	
	private void initHolder(View view) {
		ExpertViewHolder holder = new ExpertViewHolder(activity);
		holder.separator = (TextView) view.findViewById(ViewIds.separator);
		holder.name = (TextView) view.findViewById(ViewIds.name);
		holder.title = (TextView) view.findViewById(ViewIds.title);
		
		holder.friendPic = (ImageView) view.findViewById(ViewIds.friend_pic);
		holder.friendButton = (Button) view.findViewById(ViewIds.friend_button);
		holder.checkmark = (ImageView) view.findViewById(ViewIds.checkmark);
		holder.selectableItem = view.findViewById(ViewIds.selectable_item);
		holder.rightText = view.findViewById(ViewIds.right_text);
		view.setTag(holder);
	}
	
}
