/*
 * After a permission update, retries loading sports bar locations for the listener's fragment, and
 * skips the retry when the fragment has no activity.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

class LocationPermissionCallback implements UpdateListener
{
	final SportsBarLocationClickListener o;

	LocationPermissionCallback(SportsBarLocationClickListener o) { this.o = o; }

	@Override public void onUpdate()
	{
		final AbstractActivity a = o.f.getFragsActivity();
		if (a != null) { o.loadSportsBarLocation(a); }
	}
}
