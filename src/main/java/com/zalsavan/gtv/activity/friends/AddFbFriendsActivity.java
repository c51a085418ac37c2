/*
 * Loads Facebook friends and the subset who use Zalsavan, then builds two sorted sections of rows.
 * doRefresh tries to log in once, or calls isServiceRequested, which clears both loaded flags and
 * starts a friend fetch with a FriendsCallback. onFriendsFetched fills friendsById and, when
 * associated, starts FetchFriendsTask; getSmsLinkText builds rows only once both flags are set.
 * The static accessors let helper classes reach private state, and several run private methods
 * under other names. The fetched data survives configuration changes through FbFriendsData. An
 * invite stores pendingId, opens the Facebook dialog, and onComplete records the result and
 * re-enables row buttons.
 */
package com.zalsavan.gtv.activity.friends;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.AbstractFbSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import unnamed.FacebookLoginController;
import unnamed.FacebookManager;
import unnamed.FacebookUser;
import unnamed.FbFriendsAdapter;
import unnamed.FbFriendsData;
import unnamed.FbInviteClickListener;
import unnamed.FbInviteKeyListener;
import unnamed.FbProfileCallback;
import unnamed.FetchFriendsTask;
import unnamed.FinishActivityClickListener;
import unnamed.FixFriendWidthRunnable;
import unnamed.Friend;
import unnamed.FriendListItem;
import unnamed.FriendViewHolder;
import unnamed.FriendsCallback;
import unnamed.ImageCache;
import unnamed.InviteSyncTask;
import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.FollowFbFriendTask;
import unnamed.ViewIds;

/**
 * Lists Facebook friends, with Zalsavan users first, and sends invites through the Facebook web
 * dialog. onComplete receives the dialog result.
 */
public class AddFbFriendsActivity extends AbstractFbSettings implements WebDialog.OnCompleteListener {

	private FbFriendsAdapter friendAdapter;
	private ListView listView;
	private View loadingLayout;
	private View friendsLayout;
	/**
	 * Holds the sid of the friend whose invite dialog is open; set in inviteFriend, read in
	 * onComplete and cleared in its finally block.
	 */
	private String pendingId;

	/**
	 * Non-null while a friend fetch is outstanding; isServiceRequested ignores new requests until
	 * onFriendsFetched or sendSmsVia clears it.
	 */
	private FriendsCallback refreshTask;
	private final List<FriendListItem> friendItems = new ArrayList<FriendListItem>();
	/**
	 * Keyed by Facebook sid, so a later entry with the same sid replaces the earlier one.
	 */
	private final Map<String, Friend> friendsById = Collections.synchronizedMap(new HashMap<String, Friend>());
	private final Set<String> zalsavanUserIds = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> friendIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Holds the sids of friends whose invite succeeded in onComplete.
	 */
	private final Set<String> invitedIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Allows doRefresh to start a login only once; if a later refresh still finds no login, the
	 * activity finishes.
	 */
	private boolean triedFbAuth;
	/**
	 * Both loaded flags must be true before getSmsLinkText builds any rows, and isServiceRequested
	 * resets both at the start of each fetch.
	 */
	private boolean friendsLoaded = false;
	private boolean zalsavanUsersLoaded = false;
	private final Handler handler2 = new Handler();
	private final ImageCache loader = new ImageCache(handler2);
	private final View.OnClickListener clickListener = new FbInviteClickListener(this);
	private final View.OnKeyListener keyListener = new FbInviteKeyListener(this);
	private boolean firstLoad = true;

	// Accessors used by the helper classes working on this activity's state

	public static ListView getListView(AddFbFriendsActivity activity) {
		return activity.listView;
	}

	public static void accessAssociateFriend(AddFbFriendsActivity activity, Friend friend) {
		activity.sendReferral(friend);
	}

	public static boolean setZalsavanUsersLoaded(AddFbFriendsActivity activity, boolean loaded) {
		activity.zalsavanUsersLoaded = loaded;
		return loaded;
	}

	public static FbFriendsAdapter getFriendAdapter(AddFbFriendsActivity activity) {
		return activity.friendAdapter;
	}

	public static void accessInviteFriend(AddFbFriendsActivity activity, Friend friend) {
		activity.inviteFriend(friend);
	}

	public static boolean setFirstLoad(AddFbFriendsActivity activity, boolean first) {
		activity.firstLoad = first;
		return first;
	}

	public static Map<String, Friend> getFriendsById(AddFbFriendsActivity activity) {
		return activity.friendsById;
	}

	public static Set<String> getZalsavanUserIds(AddFbFriendsActivity activity) {
		return activity.zalsavanUserIds;
	}

	public static Set<String> getFriendIds(AddFbFriendsActivity activity) {
		return activity.friendIds;
	}

	/**
	 * Runs getSmsLinkText, which rebuilds the rows only when both loaded flags are set.
	 */
	public static void populateFriendListFrom(AddFbFriendsActivity activity) {
		activity.getSmsLinkText();
	}

	public static boolean isFirstLoad(AddFbFriendsActivity activity) {
		return activity.firstLoad;
	}

	public static List<FriendListItem> getFriendItems(AddFbFriendsActivity activity) {
		return activity.friendItems;
	}

	public static ImageCache getLoader(AddFbFriendsActivity activity) {
		return activity.loader;
	}

	public static Set<String> getInvitedIds(AddFbFriendsActivity activity) {
		return activity.invitedIds;
	}

	public static View.OnKeyListener getKeyListener(AddFbFriendsActivity activity) {
		return activity.keyListener;
	}

	/**
	 * Runs getReferralMessage, which re-enables the friend buttons on the rows currently on
	 * screen.
	 */
	public static void enableInviteButtonsFrom(AddFbFriendsActivity activity) {
		activity.getReferralMessage();
	}

	public static String getPendingId(AddFbFriendsActivity activity) {
		return activity.pendingId;
	}

	public static View.OnClickListener getClickListener(AddFbFriendsActivity activity) {
		return activity.clickListener;
	}

	/**
	 * Runs isServiceRequested, which starts a friend fetch unless one is already outstanding.
	 */
	public static void startRefreshFrom(AddFbFriendsActivity activity) {
		activity.isServiceRequested();
	}

	public AddFbFriendsActivity() {
		super("Facebook Friends");
	}

	@Override
	public void doCreate(Bundle savedState) {

		setContentView(LayoutResources.add_fb_friends_activity);
		loadingLayout = findViewById(ViewIds.loading_layout);
		friendsLayout = findViewById(ViewIds.friends_layout);
		friendAdapter = new FbFriendsAdapter(this, this);
		listView = (ListView)findViewById(ViewIds.list_view);
		addFooter(listView);
		listView.setAdapter(friendAdapter);
		listView.setEmptyView(findViewById(ViewIds.empty));
		listView.setItemsCanFocus(true);
		listView.setNextFocusRightId(ViewIds.webview);
		// After a configuration change this holds the FbFriendsData built in
		// onRetainCustomNonConfigurationInstance. Restoring it and marking both flags loaded lets
		// the list be rebuilt without waiting for Facebook again.
		Object retained = getLastCustomNonConfigurationInstance();

		if(retained != null) {

			FbFriendsData ffd = (FbFriendsData)retained;
			friendItems.addAll(ffd.friends);
			friendsById.putAll(ffd.friendsById);
			friendIds.addAll(FbFriendsData.getPendingIds(ffd));
			invitedIds.addAll(FbFriendsData.getInvitedIds(ffd));
			zalsavanUserIds.addAll(FbFriendsData.getZalsavanFriendIds(ffd));
			friendsLoaded = true;
			zalsavanUsersLoaded = true;
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			doRefresh();
			getApp().trackPageView("/friends/add/facebook");

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void onDestroy() {
		try {
			loader.shutdown();
		} catch(Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return new FbFriendsData(this);
	}

	@Override
	public void doRefresh() {

		try {
			if(!isVisibleOnScreen()) return;

			// With no rows yet the loading layout is shown; otherwise the list is rebuilt at once
			// from the data already held.
			if(friendItems.size() == 0) {
				friendsLayout.setVisibility(View.INVISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);

			} else {
				getSmsLinkText();
			}

			FacebookManager facebookManager = getApp().getFacebookManager();

			// When there is no login, the first pass starts one and a later pass finishes the
			// activity.
			if(!facebookManager.isLoggedIn()) {
				if(triedFbAuth) {
					getLogger().info("finishing addFbFriends because we tried previously to FB auth");
					finish();
					return;
				}
				triedFbAuth = true;
				facebookManager.login(getSessionCallback(), this);

			} else {
				// When logged in, the friend fetch starts. If the account is not associated yet,
				// the session is also refreshed and the profile fetched with error reporting
				// turned off.
				isServiceRequested();
				if(!getApp().isFbAssociated()) {
					getSessionCallback().refreshSessionState();
					getSessionCallback().setReportErrors(false);
					getSessionCallback().fetchProfile(Session.getActiveSession());
				}
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	protected FacebookLoginController createSessionCallback() {
		return new FbProfileCallback(this);
	}


	private void isServiceRequested() {
		if(refreshTask != null) {
			getLogger().info("refresh in progress; ignoring");
			return;
		}
		// Resetting the flags keeps getSmsLinkText from rebuilding rows until fresh results for
		// this fetch have arrived.
		friendsLoaded = false;
		zalsavanUsersLoaded = false;
		refreshTask = new FriendsCallback(this);

		FacebookManager facebookManager = getApp().getFacebookManager();
		facebookManager.fetchFriends(this, refreshTask);
	}

	/**
	 * refreshTask is cleared first so later refreshes can start. Friends are keyed by sid, so a
	 * repeated sid overwrites the earlier entry. The Zalsavan-user fetch runs only when associated;
	 * otherwise zalsavanUsersLoaded stays false and no list is built.
	 */
	public void onFriendsFetched(List<FacebookUser> fsfb) {
		try {
			refreshTask = null;

			for(FacebookUser fb : fsfb) {
				friendsById.put(fb.getSid(), fb);
			}
			friendsLoaded = true;
			getSmsLinkText();
			if(getApp().isFbAssociated()) {
				new FetchFriendsTask(this).execute();
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);

		} finally {
			if(refreshTask != null) refreshTask = null;
		}
	}

	/**
	 * This is the failure path of a fetch: it frees refreshTask so later refreshes can start,
	 * reports the error, and leaves the screen if nothing is listed.
	 */
	public void sendSmsVia(String errorText) {
		if(refreshTask != null) refreshTask = null;
		showMessage("Facebook Request Failed: ", errorText);
		if(friendItems.size() == 0) finish();
	}

	/**
	 * Synchronized on the activity while pendingId is set and the dialog is opened; the analytics
	 * event is sent with a value of 0.
	 */
	private synchronized void inviteFriend(Friend friend) {
		pendingId = friend.getSid();

		FacebookManager facebookManager = getApp().getFacebookManager();
		facebookManager.showInviteDialog(getActivityContext(), this.pendingId, this);
		getApp().trackEvent("friends", "invite", "facebook", 0l);
	}

	private void sendReferral(Friend friend) {
		try {
			new FollowFbFriendTask(this, friend).execute();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		try {
			getLogger().info("fb invite completion w/ values: " + values);
			if (error != null) {
				// A cancelled dialog returns quietly, while other errors are shown; either way the
				// finally block still clears pendingId and re-enables the buttons.
				if (!(error instanceof FacebookOperationCanceledException)) {
					getLogger().info("fb invite exception: " + error);
					showMessage("Facebook Invite Failed:", error.toString());
				}
				return;
			}
			// A dialog closed with an empty result bundle is treated as no invite.
			if (values.isEmpty())
				return;

			getLogger().info("success invite w/ values: " + values);
			String requestId = values.getString("request");
			if (requestId == null || requestId.length() == 0) {
				getLogger().log(Level.WARNING, "Facebook invite returned invalid request_id.");
				showMessage("Facebook Invite Failed:", "Invalid request_id");

			} else {
				// InviteSyncTask runs only if the pending sid maps to a known friend, but the sid
				// is marked invited in either case.
				Friend user = friendsById.get(pendingId);
				if(user != null) {
					new InviteSyncTask(this, requestId, user)
							.execute();
				}
				invitedIds.add(pendingId);
				friendAdapter.notifyDataSetChanged();
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		} finally {
			// Runs on every path, including the early returns, so a stale pendingId never carries
			// into the next invite and the buttons come back.
			this.pendingId = null;
			getReferralMessage();
		}
	}

	/**
	 * Builds the list only after both friends and Zalsavan users have loaded. If no friend uses
	 * Zalsavan, a dialog appears whose button finishes the activity.
	 */
	private void getSmsLinkText() {
		try {
			if(!friendsLoaded) return;
			if(!zalsavanUsersLoaded) return;

			// This dialog appears on every rebuild that finds no Zalsavan users, and its button
			// finishes the activity.
			if(zalsavanUserIds.size() == 0) {
				String msg = "None of your Facebook friends use Zalsavan. Spread the word!";

				new AlertDialog.Builder(this).setMessage(msg)
						.setPositiveButton(android.R.string.yes, new FinishActivityClickListener(this))
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			} else {

				loadingLayout.setVisibility(View.GONE);
				friendsLayout.setVisibility(View.VISIBLE);

				boolean isFirst = true;
				List<FriendListItem> newItems = new ArrayList<FriendListItem>();

				List<Friend> zalsavanFriends = new ArrayList<Friend>();
				// Zalsavan ids with no matching friend entry are skipped.
				for(String id : zalsavanUserIds) {
					Friend friend = friendsById.get(id);
					if(friend == null) continue;
					zalsavanFriends.add(friend);
				}

				// Two sections, each sorted by Friend's own ordering and each skipping followed
				// friends. isFirst marks the first row of each section. For example, with Zalsavan
				// user A and others B and C, the rows are A(first), B(first), C.
				Collections.<Friend>sort(zalsavanFriends);

				for(Friend friend : zalsavanFriends) {
					if(!friend.isFollowing()) {
						newItems.add(new FriendListItem(this, isFirst, friend.getSid()));
						isFirst = false;
					}
				}

				// The second section is built from every loaded friend, leaving out the Zalsavan
				// users already placed in the first section.
				List<Friend> fsfb = new ArrayList<Friend>(friendsById.values());
				Collections.<Friend>sort(fsfb);
				boolean isFirstOther = true;
				for(Friend uservoice: fsfb) {
					if(!uservoice.isFollowing()) {
						String id = uservoice.getSid();
						if(!zalsavanUserIds.contains(id)) {
							newItems.add(new FriendListItem(this, isFirstOther, id));
							isFirstOther = false;
						}
					}
				}


				// The contents are replaced in place because friendItems is final and helpers hold
				// the same list through getFriendItems.
				friendItems.clear();
				friendItems.addAll(newItems);
				friendAdapter.notifyDataSetChanged();

				// FixFriendWidthRunnable is posted to run on the activity's handler after 90 ms.
				getHandler().postDelayed(new FixFriendWidthRunnable(this), 90);
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Only the row views currently attached to the list are visited, and their tags are expected
	 * to be FriendViewHolder instances.
	 */
	private void getReferralMessage() {
		try {
			int n = listView.getChildCount();
			for(int i = 0; i < n; i++) {
				View v = listView.getChildAt(i);
				if(v != null) {
					FriendViewHolder holder = (FriendViewHolder)v.getTag();
					if(holder != null && holder.friendButton != null) {
						holder.friendButton.setEnabled(true);
					}
				}
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public boolean supportsNotifications() {
		return false;
	}

	
	@Override
	public Class<? extends AbstractActivity> getParentActivityClass() {
		return FriendsActivity.class;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		inflateRefreshMenu(menu);
		return true;
	}
	
	@Override
	protected String getSettingsTitle() {
		return("#008");
	}

	@Override
	public void onExitHook() {
		// The failure notice is shown only while the screen is visible.
		if(isVisibleOnScreen())
			showStatusRes("Failed to Associate Fb", StringResources.pls_try_again_later);
		
		// The activity finishes only if the friend data is not fully loaded; otherwise it stays
		// with the list already built.
		if(!friendsLoaded || !zalsavanUsersLoaded)
			finish();
	}

	@Override
	public void onEnterHook() {
		getLogger().info("got associate, running fetch...");
		// After association a new fetch starts, unless one is already outstanding.
		isServiceRequested();
	}

}
