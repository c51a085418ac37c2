/*
 * Pager adapter for the friends screen's three tabs: add, followers and following. getItem creates
 * a new fragment for each tab index, while instantiateItem keeps a reference to whichever fragment
 * the pager actually uses. refreshFragments uses those references to fill the followers and
 * incoming pages from the activity's followed and following lists. Tab positions match the FRAGS
 * indices, and the tab count comes from the activity.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zalsavan.gtv.activity.friends.AbstractFriendFragment;
import com.zalsavan.gtv.activity.friends.AddFriendsFragment;
import com.zalsavan.gtv.activity.friends.FriendFollowersFragment;
import com.zalsavan.gtv.activity.friends.FriendIncomingFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.activity.friends.FriendsActivity.FRAGS;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;

public class FriendsPagerAdapter extends FragmentPagerAdapter
{
	final FriendsActivity a;
	private AddFriendsFragment addFragment;
	private FriendFollowersFragment followersFragment;
	private FriendIncomingFragment incomingFragment;

	public FriendsPagerAdapter(final FriendsActivity a, final FragmentManager fm) { super(fm); this.a = a;	}

	// Remembers the fragment the pager hands out for each tab position
	@Override public Object instantiateItem(final ViewGroup container, final int position)
	{
		// The base class may return a fragment it already holds instead of a new one from getItem,
		// so the fields are reassigned on every call.
		final Object obj = super.instantiateItem(container, position);

		// True only the first time a page's field is filled, so later re-instantiations don't
		// refresh again.
		boolean firstTime = false;
		if (FRAGS.ADD.getIndex() == position)
		{
			if (addFragment == null) { firstTime = true; }
			addFragment = (AddFriendsFragment) obj;
		}
		else if (FRAGS.FOLLOWERS.getIndex() == position)
		{
			if (followersFragment == null) { firstTime = true; }
			followersFragment = (FriendFollowersFragment) obj;
		}
		else if (FRAGS.INCOMING.getIndex() == position)
		{
			if (incomingFragment == null) { firstTime = true; }
			incomingFragment = (FriendIncomingFragment) obj;
		}
		else { a.getLogger().severe("unexpected friends tab for pos: " + position); }
		if (firstTime)
		{
			// The lists may have loaded before the pager made its pages; a new page gets them now.
			if (FriendsActivity.getResponseReceived(a)) { refreshFragments(); }
			// When the stored initial tab equals the tab count, the activity is given that same
			// value again.
			if (getCount() == FriendsActivity.getInitialTab(a))
			{
				a.getLogger().info("setting initial to: " + FriendsActivity.getInitialTab(a));
				FriendsActivity.setInitialTab(a, FriendsActivity.getInitialTab(a));
			}
		}
		return obj;
	}

	@Override public Fragment getItem(final int position)
	{
		BaseTabFragment obj = null;

		if (position == FRAGS.ADD.getIndex()) { obj = new AddFriendsFragment(); }
		else if (position == FRAGS.FOLLOWERS.getIndex()) { obj = new FriendFollowersFragment(); }
		else if (position == FRAGS.INCOMING.getIndex()) { obj = new FriendIncomingFragment(); }
		else{a.getLogger().severe("unknown item requested"); }
		// Null for any position outside the three known indices, after a logged error.
		return obj;
	}

	@Override public int getCount() { return FriendsActivity.getTabCount(a); }

	@Override public CharSequence getPageTitle(final int position)
	{
		// The incoming tab is titled FOLLOWING, and unknown positions get "???".
		return position == FRAGS.ADD.getIndex() ? "ADD FRIENDS" :
				 (position == FRAGS.FOLLOWERS.getIndex() ? "FOLLOWERS" :
				 	(position == FRAGS.INCOMING.getIndex() ? "FOLLOWING" :
				 		"???"));
	}

	private void populateFriendList(final AbstractFriendFragment f, final Collection<ExpertProfile> data)
	{
		try
		{
			f.getFriends().clear();
			f.getFriends().addAll(data);
			// Sorting relies on ExpertProfile's natural ordering. The fragment's own list is
			// refilled in place, not replaced.
			Collections.sort(f.getFriends());

			f.setGotResponse(FriendsActivity.getResponseReceived(a));
			f.setLabel(data.size());
			f.doRefresh(false);
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
	}

	public void refreshFragments()
	{
		try
		{
			// Only pages that already exist are filled, and the add page has no list. Pages made
			// later are filled in instantiateItem once a response has arrived.
			if (followersFragment != null)
			{ populateFriendList(followersFragment, FriendsActivity.getFollowedList(a)); }
			if (incomingFragment != null)
			{ populateFriendList(incomingFragment, FriendsActivity.getFollowingList(a)); }
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
	}
}
