/*
 * Caches one Facebook friend row's child views and the social id last bound to it, and is stored
 * in the row view's tag.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FriendViewHolder {
	public TextView separator;
	public ImageView friendPic;
	public TextView friendName;
	public Button friendButton;
	public ImageView checkmark;
	public TextView rightText;
	/**
	 * Updated on each bind, so key handling can find the Friend currently shown in the row.
	 */
	public String socialId;
	public View selectableItem;

	FriendViewHolder() {}
}
