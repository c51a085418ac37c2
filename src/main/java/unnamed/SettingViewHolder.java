package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Per-row view cache for the settings list. The adapter fills the view fields once at inflation
 * and rebinds item and scoresRow on every getView.
 */
public class SettingViewHolder {
	
	public SettingItem item;
	public TextView title;
	public TextView subtitle;
	public Switch checkbox;
	public ImageView icon;
	public View rightSide;
	public boolean scoresRow;

	SettingViewHolder() {
	}
}
