package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches the child views of one fantasy list row; the adapter's bindHolder fills it and stores it
 * in the row view's tag.
 */
public class FantasyRowHolder
	{			
		public View separator;
		public TextView title;
		public TextView subtitle;
		
		public RelativeLayout selectableItem;
		
		public TextView compTitle;
		public TextView siteTitle;
		
		FantasyRowHolder()
		{
		}
	}
