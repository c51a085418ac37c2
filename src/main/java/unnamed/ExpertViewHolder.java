/*
 * Holds the views of one expert row. initHolder looks them up once and stores the holder as the
 * row's tag, so recycled rows reuse them.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.friends.ExpertsActivity;

public class ExpertViewHolder {
	final ExpertsActivity activity;
	
	ExpertViewHolder(ExpertsActivity activity) {
		this.activity = activity;
	}
	
	public TextView separator;
	public TextView name;
	public TextView title;
	
	public ImageView friendPic;
	public ImageView checkmark;
	
	public View selectableItem;
	public Button friendButton;
	public View rightText;
}
