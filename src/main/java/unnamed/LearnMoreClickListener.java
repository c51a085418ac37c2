package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyLearnMoreActivity;

/**
 * Opens the fantasy learn-more screen on click, starting it from the fantasy activity with an
 * explicit intent built on that activity's context.
 */
public class LearnMoreClickListener
	implements View.OnClickListener
	{
		final FantasyActivity activity;
		
		
		public LearnMoreClickListener(FantasyActivity activity)
		{
			this.activity = activity;
		}
		
		
		@Override
		public void onClick(View p1)
		{
			Intent intent = new Intent(activity.getActivityContext(), FantasyLearnMoreActivity.class);
			activity.startActivity(intent);
		}
		
	}
