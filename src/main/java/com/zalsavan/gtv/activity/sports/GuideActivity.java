package com.zalsavan.gtv.activity.sports;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.IService.API_REQUEST_GAME_STATUS;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.FetchRequest.FORCING;
import com.zalsavan.gtv.data.FetchRequest.REQ_TYPE;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.view.HorizColumnScroll;
import com.zalsavan.gtv.view.ListViewDpad;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;

import org.joda.time.DateTime;

import unnamed.AbsoluteCodeComparator;
import unnamed.BannerAdClickListener;
import unnamed.BitmapListener;
import unnamed.BitmapLoadTask;
import unnamed.CancelAndCloseListener;
import unnamed.CancelAndFinishListener;
import unnamed.CloseOnCancelListener;
import unnamed.CodeBitmapBundle;
import unnamed.ColumnViewHolder;
import unnamed.CrashHandler;
import unnamed.DimensionIds;
import unnamed.DismissAndRefreshListener;
import unnamed.DismissAndReloadListener;
import unnamed.FetchListener;
import unnamed.FillGameListsRunnable;
import unnamed.OpenDrawerOnCancelListener;
import unnamed.FocusInitRunnable;
import unnamed.FollowingCountTask;
import unnamed.GameCellHolder;
import unnamed.GameDatesLoadTask;
import unnamed.GameDatesResult;
import unnamed.GameListAdapter;
import unnamed.GameRequest;
import unnamed.GuideActivityListener;
import unnamed.ViewIds;
import unnamed.InitialSelectionRunnable;
import unnamed.LayoutResources;
import unnamed.League;
import unnamed.LoadFetchRunnable;
import unnamed.TvSubscription;
import unnamed.RefreshRunnable;
import unnamed.BatchingImageLoader;
import unnamed.SafeRefreshRunnable;
import unnamed.ScrollRetryRunnable;
import unnamed.SelectKeyListener;
import unnamed.ServiceCheckTask;
import unnamed.ShowProgressRunnable;
import unnamed.SortChoiceListener;
import unnamed.SportEvent;
import unnamed.StandingsClickListener;
import unnamed.StreamLink;
import unnamed.StringResources;
import unnamed.ViewIdResources;
import unnamed.VisualColumns;

/**
 * This is the classic column view activity, showing the active games for a given day in a column.
 */
public class GuideActivity extends AbstractTabActivity implements FetchListener,
        BitmapListener {

	/**
	 * Code used for the column of games from yesterday.
	 */
	public static final Integer YESTERDAY_CODE = -2;

	/**
	 * Code used for categorization of games happening earlier than now
	 * but only from today.
	 */
	public static final Integer EARLIER_TODAY_CODE = -1;

	/**
	 * Height in dp requested for the sponsor banner.
	 */
	private static final int BANNER_HEIGHT = 75;

	/**
	 * Time at which the last refresh of the visible columns was started.
	 */
	private long lastFetchTime = 0l;

	/**
	 * The horizontal scrolling component.
	 */
	public HorizColumnScroll columnScroll;

	private View columnLayout;

	private final Handler handler3 = new Handler();
	
	/**
	 * Current sort method; default is excitement.
	 */
	public GameSortType sortType = GameSortType.SORT_EQ;

	public final Set<Integer> pendingColumnCodes = new HashSet<Integer>();

	/**
	 * Day of month at the last check, used to detect a day change.
	 */
	private int currentDay = -1;

	/**
	 * Lock used while applying column changes.
	 */
	public final Object columnLock = new Object();
	
	/**
	 * Lock used while adding columns.
	 */
	private final Object filterLock = new Object();
	
	/**
	 * This set contains codes currently being fetched, intended to prevent
	 * redundant fetches from occurring.
	 */
	public final Set<Integer> fetchingCodes = Collections.synchronizedSet(new HashSet<Integer>());
	
	/**
	 * Whether the initial scroll is done.
	 */
	public boolean initialScrollDone;

	/**
	 * Sport codes from preferences.
	 */
	private Set<Integer> leagueSportCodes;

	/**
	 * ID codes for the selected league(s).
	 */
	private Set<Integer> leagueIds;

	/**
	 * IDs of teams selected as favorites.
	 */
	private Set<Integer> teamIds;

	/**
	 * Banner image view.
	 */
	private ImageView bannerView;

	/**
	 * The league sponsor, or null if none.
	 */
	public StreamLink leagueSponsor;

	/**
	 * The sponsor bitmap.
	 */
	private Bitmap sponsorBitmap;
	
	/**
	 * Whether a bitmap load task was started for the current banner.
	 */
	private boolean sponsorLoaded;
	
	/**
	 * Label to show when none found.
	 */
	public TextView noneFoundView;

	/**
	 * True if the columns were restored from retained state of an orientation change.
	 */
	private boolean wasRestoredFromOrientation;

	/**
	 * stored location used to detect changes.
	 */
	private TvSubscription tvLocation;

	public GameDatesLoadTask gameDatesTask;
	
	public FollowingCountTask friendsTask;

	/**
	 * For detecting timezone changes.
	 */
	private TimeZone timeZone;

	/**
	 * Stored date of service fetch, used for retaining state.
	 * 
	 * @see GuideActivity#buildRetainedState()
	 */
	public Date lastFetchDate;
	
	/**
	 * Whether to show scores or not, used to detect changes.
	 */
	private boolean showScores;

	private String filterTitle = "";

	/**
	 * The current refresh request, if any.
	 */
	public FetchRequest fetchRequest;

	public boolean needsFocus = true;

	private SelectKeyListener keyListener = new SelectKeyListener(this);

	public GuideActivity() {
		super("Games");
	}

	@Override
	public void doCreate(Bundle bundle) {

		// The layout must be set before the findViewById calls.
		setContentView(LayoutResources.guide_layout);
		
		resetInvalidFilter();

		columnScroll = (HorizColumnScroll) findViewById(ViewIds.hscroll);
		bannerView = (ImageView) findViewById(ViewIds.banner);
		bannerView.setOnClickListener(new BannerAdClickListener(this));
		
		refreshLiveCounts();

		columnScroll.setDefaultDisplay(getDisplayMetrics2());

		initTabs();

		// Snapshots compared later by checkPrefsChanged.
		leagueSportCodes = getApp().getSelectedSports();
		leagueIds = getApp().getSelectedLeagues();
		teamIds = getApp().getFavoriteTeams();

		currentDay = waitForService();
		
		sortType = GameSortType.fromApp(getApp());
		
		if(getApp().isFriendsFilter()) {
			startFriendsFetch();
		}

		showScores = getApp().isShowScores();
		columnLayout = findViewById(ViewIds.column_layout);
		setupPersonalizeButton(columnLayout);
		setupActionBar();
		noneFoundView = (TextView) findViewById(ViewIds.none_found);

		tvLocation = getApp().getLocations().getCurrentLocation();
		wasRestoredFromOrientation = restoreColumns(bundle);
		// Hidden until at least one column exists.
		if(columnScroll.getChildCount() == 0) {
			getLogger().info("hiding hscroll until child count > 0");
			columnScroll.setVisibility(View.INVISIBLE);
		}

		// Snapshot compared later to detect a time zone change.
		timeZone = TimeZone.getDefault();
	}

	/**
	 * Attach the listener for column navigation.
	 */
	private void refreshLiveCounts() {
		columnScroll.setOnNavColumnListener(new GuideActivityListener(this));
	}

	@Override
	public void refreshNow() {
		
		invalidateOptionsMenu();
		
		updateFilterTitle();
	
	}

	/**
	 * Keep slow operations from occurring all the time by storing
	 * our state and then restoring it in the new instance.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		// State is retained only when some column has real games. With null, restoreRetainedState
		// finds nothing and the columns are filled again.
		Object obj = hasColumnGamesInstance() ? buildRetainedState() : null;

		return obj;
	}

	@Override
	public void onResume() {
		try {
			
			super.onResume();
		
			resetInvalidFilter();

			currentDay = waitForService();
			
			refreshIfNeeded(FORCING.RETURN_CACHED_THEN_FETCH);
		
			loadSponsor();
			
			setupPersonalizeButton(columnLayout);
			
			getApp().trackPage("/filter/"+getApp().getFilterName());
			
			if(isBannerShown() && this.leagueSponsor != null) {
				getApp().trackEvent("league_sponsor","display", leagueSponsor.getId(), 0l);
			} //end if sponsor banner present

			columnScroll.updateArrows();
			
			boolean isGuideScreen = isVisibleOnScreen();
			
			boolean isAnyLiveSmsActive = getApp().getLiveSmsHelper(this).update(isGuideScreen);
			getApp().getPromoHelper(this).maybeShowReferral(isGuideScreen && ! isAnyLiveSmsActive);

		} //end try block
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}

	} //end onResume

	@Override
	public boolean onCreateOptionsMenu(Menu sherlockMenu) {
		try {
			MenuInflater mi = getSupportMenuInflater();
			
			mi.inflate(ViewIdResources.sort, sherlockMenu);
			
			// Standings appear outside the plain guide, or in it when its first league has
			// standings.
			if(! isPlainGuide() || hasStandings()) {
				mi.inflate(ViewIdResources.standings, sherlockMenu);
				
				if(getApp().isWideLayout(this)) {
					MenuItem standings = sherlockMenu.findItem(ViewIds.standings_option);
					if(standings != null) {
						standings.setIcon(null);
					}
				}
			} //end if not plain guide or standings exist
			
			boolean addFavPermitted = isToastCooldownOver() || rebindService();
			
			// Add favorites only under my-sports or my-teams, on Google TV with SDK above 13.
			if(addFavPermitted && getApp().isGoogleTv()) {

				if (Build.VERSION.SDK_INT > 13) {

					mi.inflate(ViewIdResources.add_fav, sherlockMenu);

				}
			}

			mi.inflate(ViewIdResources.refresh, sherlockMenu);

			if (getApp().isGoogleTv()) {

				View refreshView = findViewById(ViewIds.refresh_option);
				
				if(refreshView != null) {
					refreshView.setNextFocusRightId(Integer.MAX_VALUE);
				}

			}
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		try {

			if (item.getItemId() == ViewIds.sort_option) {

				showSortDialog();
				
				return result;
				
			} else if (item.getItemId() == ViewIds.standings_option) {
				
				// The plain guide with standings opens the standings screen. Otherwise a dialog
				// lists every league with standings.
				if(isPlainGuide() && hasStandings()) {
					
					Intent standIntent = new Intent(getActivityContext(), StandingsActivity.class);
					startActivity(standIntent);
					
					return result;
					
				} else {
					showStandingsDialog();
					
					return result;
					
				} //end if just display dialog

			} else if (item.getItemId() == ViewIds.add_fav_option) {
				
				launchSportsSelect();
				
				return result;

			} else if (item.getItemId() == ViewIds.info_option) {
				
				launchAbout();
				
				return result;

			} //end if special item
			else if (ViewIds.refresh_option == item.getItemId()) {
				
				refreshIfNeeded(FORCING.FORCE);
				
				return result;
			}

		} // end try block
		catch (Throwable f)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", f);
			
		} // end catch general error

		result =  super.onOptionsItemSelected(item);
		return result;
		
	} //end onOptionsItemSelected

	@Override
	public void doRefresh() {
		refreshIfNeeded(FORCING.NOT_FORCED);
	}

	/**
	 * Reset the columns if the filter or preferences changed, then either
	 * fetch the game dates or refresh the visible columns.
	 * 
	 * @param forced
	 *  		if forced, refresh the visible columns even when the last
	 *          refresh started less than a minute ago.
	 */
	private void refreshIfNeeded(FORCING forced) {

		try
		{
			if (getService() != null && isVisibleOnScreen())
			{
				// updateFilterTitle and checkPrefsChanged both store the values they read, so each
				// change is reported once and is lost if this result is ignored.
				boolean filterParamsChanged = updateFilterTitle();

				boolean preferencesChanged = checkPrefsChanged();

				boolean countsChanged = (filterParamsChanged || preferencesChanged);

				if (countsChanged)
				{

					invalidateOptionsMenu();

					getLogger().info("filter criteria changed");

					resetColumns();

				} // end if counts changed

				VisualColumns vis = getVisibleRange();

				Date windowEnd = new Date(System.currentTimeMillis() - (2 * 60 * 1000));

				// The game dates are refetched when the filter or prefs changed, no column has
				// real games, or there is no fetch date. The same happens when the fetch date is
				// older than 2 minutes (120,000 ms) or the visible range asks for it.
				boolean refetchNeeded = countsChanged || (! hasColumnGamesInstance())
						|| (lastFetchDate == null) || lastFetchDate.before(windowEnd)
						||  vis.needsRefresh();

				// Without a refetch, the visible columns are refreshed only when forced or when
				// the last refresh started over 60 s ago.
				boolean startFetch = System.currentTimeMillis() - lastFetchTime > (60 * 1000);

				if (refetchNeeded)
				{
					startGameDatesFetch();
				} // end if refetch needed
				else if (forced.isForced() || (startFetch))
				{
					startRefresh(FORCING.FORCE);

				} // end if time to refresh

			} //end if service exists and activity current

		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);

		} // end catch general error

	} //end refreshIfNeeded

	/**
	 * Saves the left visible column index and the codes of all columns.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			
			if (columnScroll != null) {
				Integer saveIndex = columnScroll.getLeftVisibleIndex();
				// A null left index is saved as 0.
				outState.putInt("saved_column", saveIndex == null ? 0 : saveIndex);
				
				Map<Integer, View> unsorted = collectColumnViews();
				StringBuilder sb = new StringBuilder();
							
				Set<Integer> unsortedCodes = unsorted.keySet();					
				// HashMap key order is unspecified, so restoreColumns sorts the codes again. The
				// result looks like "-1,0,1" after the trailing comma is cut, and with no columns
				// the "columns" key is not written.
				for (Integer code : unsortedCodes) {
					sb.append(code);
					sb.append(",");
				} //end put each
					
				if (sb.length() > 0) {
					sb.setLength(sb.length() - 1);
					outState.putString("columns", sb.toString());
				} //end if not empty cols
					
			} //end if saving actual content
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem in OnSaveInstanceState: ", t);
		}
		
	} //end onSaveInstanceState

	/**
	 * Restore all the columns from orientation change.
	 * 
	 * @param bundle
	 * @return if we had retained state from orientation change
	 */
	private boolean restoreColumns(Bundle bundle) {
		boolean result = false;

		if(bundle != null) {

			try {

				String codesStr = bundle.getString("columns");
				if(codesStr != null) {

					ArrayList<Integer> savedCodes = new ArrayList<Integer>();

					String[] split = codesStr.split(",");
					for(String token : split) {

						// A token that is not a number throws. The outer catch then also skips the
						// retained state and the saved column scroll.
						Integer addCode = Integer.parseInt(token);
						savedCodes.add(addCode);

					} //end for each

					sortColumnCodesNow(savedCodes);

					for(Integer code : savedCodes) {
						// A null game set makes initColumnView add the stub entry.
						addColumnView(code, null);
					} //end for each code

				} //end if column codes retained

				result = restoreRetainedState(bundle);

				restoreSavedColumn(bundle);

			} //end try code
			catch(Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}

		} //end if not first launch

		return result;
	}

	/**
	 * Called when the service is ready: fills the columns, either after an
	 * orientation change or from the service's current data, and loads the sponsor.
	 */
	@Override
	public void onContentReady() {

		IService svc = getService();
		if(svc != null) {
			if(svc.isInitialized()) {
				updateFilterTitle();
				
			} else {
				new ServiceCheckTask(this).execute();
			}
		} //end if service is valid

		if(wasRestoredFromOrientation) {

			getLogger().info("onService with " +
					"wasRestoredFromOrientationChangeServiceFlag true");

			wasRestoredFromOrientation = false;

			initTabs();
			
			checkPrefsChanged();

			boolean managed = false;

			// On SDK 10 and lower a delayed RefreshRunnable is posted, and the forced refresh
			// below is skipped.
			if(Build.VERSION.SDK_INT <= 10) {

				Handler handler = getHandler();
				handler.postDelayed(new RefreshRunnable(this), 150l);
				managed = true;
			}

			VisualColumns vis = getVisibleRange();
			
			Map<Integer, View> viewMap = collectColumnViews();
			
			boolean refreshRequired = false;
			
			// firstIndex and lastIndex hold column codes, not positions. The loop walks every code
			// from the first to the last visible one, and viewMap.get gives null for codes with no
			// column.
			for(int index=vis.firstIndex; index<=vis.lastIndex; index++) {
			
				View child = viewMap.get(index);
				if(child != null) {
		  
					ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
					
					GameListAdapter	lvAdapter = (GameListAdapter) holder.list.getGameListAdapter();
					
					// Stub entries are cleared first, so the column counts as empty and gets
					// filled.
					if(lvAdapter.isPlaceholderOnly()) {
						lvAdapter.clear();
					} //end if should wipe placeholder
					
					boolean columnEmpty = lvAdapter.isEmpty();
					
					if(columnEmpty) {

						// fill the cell with games
						Set<Integer> present = fetchGameCodes(holder.id);
						
						// The column is filled from the service's current data. A visible column
						// with none leads to one forced refresh after the loop.
						if(present.size() > 0) {
							
							getLogger().info("after orientation, filled code: " + 
							holder.id + " with  " + present.size() +
							"games");
						
							lvAdapter.getGames().addAll(present);
							sortGames(lvAdapter.getGames());
							lvAdapter.notifyDataSetChanged();
							
						} else if(vis.containsCode(holder.id)) {
							refreshRequired = true;
						} //end else visible column without games
								
					} //end if empty column
					
				} //end if child really exists
				
			} //end for each column
			
			if(refreshRequired && !managed) {
				getLogger().info("after orientation, found 0 games for at least one vis column, " +
						"so starting vis column refresh");

				startRefresh(FORCING.FORCE);
			}
			
			updateGameCountLabels();
			
			startLiveCountTask();

		} //end if changed orientation

		else {// not restored at all. general guide case.

			Map<Integer, View> viewMap = collectColumnViews();
			for (Integer code : viewMap.keySet()) {

				// Every existing column is filled from the service's current data before the game
				// dates fetch starts.
				Set<Integer> initialized = fetchGameCodes(code);

				View columnChild = viewMap.get(code);
				ColumnViewHolder holder = (ColumnViewHolder) columnChild
						.getTag();

				refreshColumnGames(holder.list, code, initialized);

			} //end for each column

			startGameDatesFetch();

		} //end else not restored

		loadSponsor();
		invalidateOptionsMenu();

	} //end OnServiceReady

	/**
	 * Fill the game lists after a short delay.
	 */
	private void startLiveCountTask() {
		getHandler().postDelayed(new FillGameListsRunnable(this), 1500l);
	}
	
	/**
	 * @return true if the first league of the current filter has standings.
	 */
	private boolean hasStandings() {
		boolean result = false;
		
		try {
			
			IService service = getService();
			if(service != null) {
			
				List<League> leagues = service.getLeagues(getFilterParam());
				
				// Only the first league decides, and no leagues give false.
				if(leagues.size() == 0) {
					result = false;
				} else {
					
					League leader = leagues.get(0);
					
					result = leader.hasStandings();
					
				} //end else first league decides
			
			} // end if has valid service
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
		return result;
	}
	
	/**
	 * Start the task to fetch the game dates, unless one is in progress.
	 * 
	 * All exceptions caught.
	 */
	private void startGameDatesFetch() {

		if(this.gameDatesTask != null) {
			getLogger().info("skipping gamedates while fetch is in progress");
		} else {
			
			try {					
				gameDatesTask = new GameDatesLoadTask(this);
				gameDatesTask.execute();

			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			} //end try block

		} // end else start fetching dates

	} //end startGameDatesFetch

	/**
	 * Adds a column for the code, or refreshes the games of the existing one.
	 * 
	 * @param code
	 * @param gameCodes 
	 */
	public ColumnViewHolder addColumnView(int code, Set<Integer> gameCodes) {
		ColumnViewHolder holder = null;
		
		boolean column = false;
		try {
		
			synchronized (filterLock) {
				// The check and the add share filterLock, so two callers cannot both add a column
				// for one code. Refreshing an existing column happens outside the lock.
				column = (columnScroll.findColumnByCode(code) != null);
				
				if (!column) {
					View child = columnScroll.addColumn(code);
					holder = initColumnView(child, gameCodes);
	
				} //end if new child required
			
			} //end synchronized
			
			if (column) {
				holder = columnScroll.getColumnHolder(columnScroll.indexOfCode(code));
				if(holder != null) {
					refreshColumnGames(holder.list, code, gameCodes);					
				}
			} //end if existing child must be updated
			
		} catch (Throwable aec) {
			
			// Out of memory goes to handleOutOfMemory instead of the log.
			boolean oom = CrashHandler.isOutOfMemory(aec);
			
			if(oom) {
				handleOutOfMemory(aec);
				
			} else {
				getLogger().log(Level.SEVERE, "Cannot add column for code: "+code, aec);
			}
			
		} //end catch register error
		
		return holder;

	} //end addColumnView(int code)

	/**
	 * The guide has no pager tabs: its tab is the filter, shown in the title.
	 */
	private void initTabs() {
		updateFilterTitle();
	}

	/**
	 * A signature over the URL: "&sig=" and the MD5 of the URL in hex.
	 */
	private String signUrl(String url) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sig = new StringBuilder("&sig=");
			for(byte b : digest)
				sig.append(String.format("%02x", b & 0xff));
			return sig.toString();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot sign: ", t);
			return "";
		}
	}

	/**
	 * Update the filter title.
	 * 
	 * @return whether the filter title changed.
	 */
	private boolean updateFilterTitle() {
		
		boolean changedFilter = false;
				
		try {	
		
			String previous = getFilterTitle();
			if(previous == null) {
				previous = "";
			}
			
			String current = "";

			String[] paramParts = getApp().getFilterParts();

			boolean simpleGuide = false;

			if(isToastCooldownOver()) {

				current = "My Sports";
				
			} else if(rebindService()) {

				current = "My Teams";

			} else if(getSmsLinkText()) {

				current = "Friends Games";

			} else {

				simpleGuide = true;

			} //end else guide

			if (simpleGuide) {

				// "All Sports" under the all-sports filter or when the filter has fewer than two
				// parts. Otherwise the title is built from parts 0 and 1.
				if(isServiceRequested() || 
						paramParts == null || paramParts.length < 2) {
					current = "All Sports";
					
				} else {
					String league = paramParts[0];
					String sport = paramParts[1];
					current = lookupSportText(league, sport, getService());
				} // end else some criteria selected

			} //end if simple guide
			
			// Compared without the wide-layout "Guide: " prefix, which is added only for display,
			// so a layout change alone does not count.
			changedFilter = ! previous.equals(current);

			if (changedFilter) {
				getLogger().info("changed filter old/new: " + previous + "/" + current);				
			} //end if filter changed

			// Stores the title for the next comparison.
			sendSmsVia(current);
			
			String head = current;
			
			if (getApp().isWideLayout(this)) {
				head = "Guide: " + current;
			}

			setTitle(head);

		} //end try get param and set title
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error setting filter title: ", t);

		} 

		return changedFilter;
	}

	/**
	 * Stores the current filter title.
	 */
	private void sendSmsVia(String current) {
		
		this.filterTitle = current;
		
	}

	/**
	 * Returns the stored filter title.
	 */
	private String getFilterTitle() {
		return this.filterTitle;
	}
	
	/**
	 * Set up the list of a newly added column.
	 * 
	 * @param savedChild the column view.
	 * @param gameCodes if null, a placeholder is added.
	 */
	@SuppressLint("NewApi")
	private ColumnViewHolder initColumnView(View savedChild, Set<Integer> gameCodes) {

		ColumnViewHolder holder = (ColumnViewHolder) savedChild.getTag();
		
		GameListAdapter adapter = new GameListAdapter(this, new ArrayList<Integer>());

		holder.list.setAdapter(adapter);
		
		holder.list.setItemsCanFocus(true);
		
		holder.list.setOnKeyListener(keyListener);
		
		if(getApp().isGoogleTv()) {
			holder.list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} //end if gtv
		
		int columns = columnScroll.computeVisibleColumns();

		// show the arrows if only 1 column fits
		if(columns == 1) {
			holder.leftArrow.setVisibility(View.VISIBLE);
			holder.rightArrow.setVisibility(View.VISIBLE);
		}

		if(gameCodes == null) {
			// add stub so visibility logic works
			adapter.add(YESTERDAY_CODE);

		} else {			
			refreshColumnGames(holder.list, holder.id, gameCodes);

		}
		
		final ListViewDpad list = holder.list;
		
		handler3.postDelayed(new InitialSelectionRunnable(this, list), 100l);

		String label = getDayLabel(holder.id);
		holder.title.setText(label);

		return holder;
	}

	/**
	 * Builds the sponsor banner URL, with the width of the visible columns.
	 */
	private String buildSponsorUrl() {
		// Needs leagueSponsor set; loadSponsor sets it just before calling.
		StringBuilder url = new StringBuilder(ServerChoice.webUrl);
		url.append("sponsored_league/");

		url.append(leagueSponsor.getId());

		DisplayMetrics metrics = getDisplayMetrics2();

		url.append("/?w=");

		Integer[] visible = columnScroll.getVisibleColumnCodes();
		int columnWidth = columnScroll.getColumnWidth();

	 	// The width is that of the visible columns, or of one column when none is visible, minus
	 	// padding on both sides. 3 columns of 400 px with 10 px padding give 1180.
	 	int maxBanner = columnWidth;

	 	if(visible.length > 0) {
	 		maxBanner = columnWidth * visible.length;
	 	} 

	 	// subtract the padding of both sides
	 	maxBanner -= 2 * getResources().getDimensionPixelSize(DimensionIds.banner_padding);

		url.append(maxBanner);

		url.append("&h=");
		url.append(getApp().dpToPx(BANNER_HEIGHT));

		url.append("&density=").append(metrics.density);

		String param = url.toString();
		// The token is computed over the whole URL built so far and appended after it.
		String token = signUrl(param);
		url.append(token);
		
		return url.toString();

	} //end buildSponsorUrl

	public void scrollRightInstance() {
		try {			
			trackColumnScroll(true);

			int display = columnScroll.computeVisibleColumns();

			// Index of the first column past the right edge, fetched ahead of the scroll. Left
			// index 2 with 3 visible columns gives 5, and nothing is fetched when no column has
			// that index.
			int next = columnScroll.getLeftVisibleIndex() + display - 1 + 1;

			int total = columnScroll.getSize();

			boolean lacksFinal = total > next;

			if (lacksFinal)
			{
				ColumnViewHolder rightHand = columnScroll.getColumnHolder(next);
				if (rightHand != null)
				{

					int code = rightHand.id.intValue();

					fetchColumnCode(code);

				} //end if such a view exists

			} //end if some not loaded

			releaseHiddenColumnMemory();

		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		} //end catch register error

	}//end scrollRightInstance()

	/**
	 * If the initial scroll is done, fetch the column of the code.
	 * 
	 * @param code
	 */
	public void focusCodeIfPresent(int code) {
		
		// if initial not done, ignore
		if(initialScrollDone) {
			
			Integer index = columnScroll.indexOfCode(code);					
			ColumnViewHolder holder = columnScroll.getColumnHolder(index);
			
			if (holder == null) {
				getLogger().severe("no column for code: "+code);
				
			} else {
									
				fetchColumnCode(code);
				
			}
			
		} //end if initial done	
		
	} //end focusCodeIfPresent

	/**
	 * Returns the time after which a column's games are refetched.
	 * 
	 * day changed: 0
	 * yesterday through tomorrow: 5 mins
	 * others: 1 hour
	 * 
	 * @param code
	 */
	private long refreshIntervalFor(Integer code) {
		// Worked values: code 5 gets 1 hour; codes -2 to 2 get 5 minutes; any code whose day
		// changed gets 0, so every lastUpdated counts as old.
		long result = 60 * 60 * 1000; // 1 hour
		
		boolean dayChanged = isDayChanged(code);
		if(dayChanged) {
			result = 0l;
		} else if(isNearToday(code) || -2 == code || 2 == code) {
	
			result = 5 * 60 * 1000; //5 mins
		} 			
		
		return result;
	} //end refreshIntervalFor

	/**
	 * @param code
	 * 
	 * @return true for the earlier today, live and later today codes.
	 */
	public boolean isNearToday(Integer code) {
		// -2 < code < 2 keeps only -1, 0 and 1. Yesterday and tomorrow are not included.
		return YESTERDAY_CODE < code && code < 2;
		
	}

	/**
	 * Whether year-day changed since the column of the code was last updated.
	 * 
	 * Catches all exceptions.
	 * 
	 * @param code
	 */
	private boolean isDayChanged(Integer code) {
		boolean result = false;
		
		try {
			ColumnViewHolder holder = columnScroll.getColumnHolder(columnScroll.indexOfCode(code));
			if(holder != null && holder.lastUpdated != null) {
				
				DateTime updating = new DateTime(holder.lastUpdated);
				DateTime today = new DateTime();
				
				if(updating.getDayOfYear() != today.getDayOfYear()) {
					result = true;
				} else {
					result = false;
				}
								
			} //end if column populate date set
		} //end try block
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		return result;
	} //end isDayChanged

	public void scrollLeftInstance() {
		try {

			trackColumnScroll(false);

			int left = columnScroll.getLeftVisibleIndex();

			int next = left - 1;

			if (left >= 0)
			{

				// The column just left of the view.
				ColumnViewHolder leftHand = columnScroll.getColumnHolder(next);
				if (leftHand != null)
				{

					int code = leftHand.id.intValue();

					fetchColumnCode(code);

				} // end if such a view exists

			}

			releaseHiddenColumnMemory();

		}
		catch (Throwable invalidOceContext)
		{
			getLogger().log(Level.SEVERE, "problem: ", invalidOceContext);
		} //end catch register error

	} //end scrollLeftInstance

	/**
	 * When memory is low, drop the cached plots of the columns that are not visible.
	 */
	private void releaseHiddenColumnMemory() {
		
		try {
			
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);		    
			ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mem);
			  
			boolean lowMemory = mem.lowMemory;
			  
			if(lowMemory) {
				  
				Integer[] visible = columnScroll.getVisibleColumnCodes();
				Set<Integer> visiblePlusTwo = new HashSet<Integer>(Arrays.asList(visible));
				  
				int count = columnScroll.getSize();
				  
				for(int index=0; index < count; index++) {
					ColumnViewHolder colHolder = columnScroll.getColumnHolder(index);
					  
					// Only visible columns keep their caches and plots.
					if(! visiblePlusTwo.contains(colHolder.id)) {
						  
						getLogger().info("abandoning plots for hidden column: "+index+"("+colHolder.id+") to help with RAM memory pressure");
						  
						GameListAdapter	lvAdapter = (GameListAdapter) colHolder.list.getGameListAdapter();
						lvAdapter.clearCaches();
						  
						int childLimit = colHolder.list.getChildCount();
						  
						for(int cindex=0; cindex < childLimit; cindex++) {
							  
							try {
								Integer gameCode = lvAdapter.getGames().get(cindex);
								// Stub entries have no plot to clear.
								if(YESTERDAY_CODE.equals(gameCode) || EARLIER_TODAY_CODE.equals(gameCode)) {
									continue;
								}
								  
								View cellView = colHolder.list.getChildAt(cindex);
								if(cellView != null) {
									GameCellHolder cell = (GameCellHolder) cellView.getTag();
									if(cell != null) {
										cell.gecPlot.setImageBitmap(null);
										  
										cell.gecPlot.setTag(null);
									}
								}
							} //end try block
							catch (Throwable t) {
								getLogger().warning("problem iterating list clear: "+t);
							}
							  
						} //end for each child index
						  
					} //end if not visible
					  
				} //end for each column
				  
			} //end if memory low
			  
		} //end try 
		catch (Throwable amm) {
			getLogger().log(Level.SEVERE, "problem in abandonPlotsIfNecessary: ", amm);
		}
		
	} //end releaseHiddenColumnMemory

	private void trackColumnScroll(boolean right) {
		try {
			if (right) {
				getApp().trackEvent("Nav", "DateColumn", "right", columnScroll.getLeftVisibleIndex());
			} else {
				getApp().trackEvent("Nav", "DateColumn", "left", columnScroll.getLeftVisibleIndex());
			} //end else scroll left
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
	} //end trackColumnScroll

	/**
	 * Whether at least 1 column has games in it.
	 */
	public boolean hasColumnGamesInstance() {

		boolean result = false;

		try {
			
			if(columnScroll == null) {
				result = false;
			} else {
				int count = columnScroll.getSize();

				for (int index = 0; index < count; index++)
				{

					ListViewDpad listView = columnScroll.getColumnList(index);
					if (listView != null)
					{

						GameListAdapter ad = (GameListAdapter) listView.getGameListAdapter();
						if (ad != null)
						{

							List<Integer> keys = ad.getGames();
							if (keys != null)
							{
								// Two or more entries always count as games.
								if (keys.size() > 1)
								{

									return true;
								}
								else if (keys.size() == 1)
								{

									try {
										Integer only = keys.get(0);

										// A single -1 or -2 entry is the stub from initColumnView,
										// not a game.
										boolean yesterday = EARLIER_TODAY_CODE.equals(only) ||
												YESTERDAY_CODE.equals(only);

										// a single placeholder does not count as games
										if (! yesterday)
										{
											return true;
										}

									}
									catch (Throwable t)
									{
										// skip this column
									}

								} // end if only one key present

							} //end if games list exists

						} // end if adapter set

					} //end if list exists

				} //end for each column

			}

		}
		catch (Throwable e)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);

		}

		return result;
	} //end hasColumnGamesInstance

	@Override
	public void onDestroy() {		
	  
	  try {
		  
		  if(columnScroll != null) {
			  int count = columnScroll.getSize();

			  for (int index = 0; index < count; index++)
			  {
				  ColumnViewHolder holder = columnScroll.getColumnHolder(index);
				  if (holder != null)
				  {

					  ((GameListAdapter) holder.list.getGameListAdapter()).reset();

				  } //end if not null holder

			  } //end for each child view
		  }

		  // Detaches this activity as the request's callback.
		  if(fetchRequest != null) {
			  fetchRequest.setCallback(null);
		  } //end if request exists

	  } catch (Throwable x) {
		  getLogger().log(Level.SEVERE, "problem destroying: ", x);
	  }
	  
		super.onDestroy();
	}
	
	/**
	 * Returns the visible column codes with the first and last of them.
	 */
	public VisualColumns getVisibleRange() {
		VisualColumns result = new VisualColumns(this);

		if(columnScroll != null) {
			result.setCodes(columnScroll.getVisibleColumnCodes());

			if (result.codes.length == 0)
			{
				result.firstIndex = 0;
				result.lastIndex = 0;

			} // end if none visible
			else
			{

				// These are codes of the visible columns, not positions in the scroll. With no
				// visible column both stay 0.
				result.firstIndex = result.codes[0];

				result.lastIndex = result.codes[result.codes.length - 1];
			}

		} // end if initialized

		return result;
	} //end getVisibleRange

	/**
	 * Returns the start of the day that the column code stands for.
	 */
	private Date dateForCode(Integer code) {

		Date result = null;
		
		DateTime localDay = new DateTime(getServerTime());

		if(isNearToday(code)) {  
			
			DateTime today = localDay.withTimeAtStartOfDay();
			result = today.toDate();
		} 
		else { // compute past or future
			// Beyond the named codes, one step is reserved on each side. Code -2 gives -1 day, 2
			// gives +1 day, 5 gives +4 days and -4 gives -3 days.
			int offset = code < 0 ? code + 1 : code - 1;
			DateTime computed = localDay.plusDays(offset);
			
			result = computed.withTimeAtStartOfDay().toDate();
		}

		return result;
	} //end dateForCode

	/**
	 * @return the current day of month.
	 */
	public int waitForService() {
		return new DateTime().getDayOfMonth();
	}

	/**
	 * True when the app's my-sports filter is on.
	 */
	public boolean isToastCooldownOver() {
		return getApp().isMySportsFilter();
	}

	/**
	 * True when the app's my-teams filter is on.
	 */
	public boolean rebindService() {
		return getApp().isMyTeamsFilter();
	}

	/**
	 * True when the app's all-sports filter is on.
	 */
	public boolean isServiceRequested() {
		return getApp().isAllSportsFilter();
	}

	/**
	 * True when the app's friends filter is on.
	 */
	public boolean getSmsLinkText() {
		return getApp().isFriendsFilter();
	}

	@Override
	public void onConcludeFetch(GameRequest fetched) {
		// Views may only be changed on the UI thread, so the result is handled there.
		runOnUiThread(new LoadFetchRunnable(this, fetched));
	}

	public void scheduleRefresh(long defer, boolean newAdapter) {
		final FocusInitRunnable task = new FocusInitRunnable(this, newAdapter);
		handler3.postDelayed(task, defer);
	} //end scheduleRefresh

	public boolean fetchColumnCode(int code) {
		return fetchColumn(code, FORCING.NOT_FORCED);
	}

	/**
	 * Fetch the games of a column unless it is being fetched or its games are recent enough.
	 * 
	 * @param code
	 * @param forcing
	 * @return true if the fetch was submitted with status 0.
	 */
	private boolean fetchColumn(int code, FORCING forcing) {
		
		boolean result = false;
		
		try {
		
			if(! fetchingCodes.contains(code)) {
				
				int index = columnScroll.indexOfCode(code);					
				ColumnViewHolder holder = columnScroll.getColumnHolder(index);
				
				if (holder != null) {
				
					GameListAdapter	lvAdapter = (GameListAdapter) holder.list.getGameListAdapter();
					
					// A column is fetched when forced, never updated, showing only progress,
					// empty, or older than its refresh interval. Otherwise it is only redrawn.
					boolean fetchNeeded = forcing.isForced() || holder.lastUpdated == null
							|| lvAdapter.isProgressOnly()
							|| lvAdapter.getGames().isEmpty()
							|| holder.lastUpdated.before(new Date(System.currentTimeMillis() -
									refreshIntervalFor(holder.id)));
					
					if(! fetchNeeded) {
						
						lvAdapter.notifyDataSetChanged();

					} else {
						
						IService service = getService();
						if (service != null)
						{
							getLogger().info("fetching for code " + code + " at index: " + index);

							// The code is marked before the submit, so later calls for it are
							// skipped while it stays in fetchingCodes.
							fetchingCodes.add(code);
							
							FetchRequest request = buildFetchRequest(service, code);
							
							// True only when the submit status is 0.
							result = service.submitFetch(request).getStatus() == 0;

						} //end if service bound
						
					}
					
				} //end if column exists

			} //end if not already fetching
			
		} //end try fetch
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem fetching column: ", t);
		}
	
		return result;
	} //end fetchColumn

	/**
	 * Returns the sorted codes that have games.
	 * 
	 * @param fetchedDates
	 */
	public List<Integer> sortedColumnCodes(Map<Integer, Set<Integer>> fetchedDates) {
		
		List<Integer> result = new ArrayList<Integer>();
		
		if(fetchedDates != null) {
		
			result.addAll(fetchedDates.keySet());
	
			Set<Integer> buffer = new HashSet<Integer>();
			for (Integer code : new ArrayList<Integer>(result)) {
	
				buffer.clear();
	
				Set<Integer> codeGames = fetchedDates.get(code);
	
				// Game sets holding a -1 or -2 stub are not merged, so such a code ends with an
				// empty buffer and is dropped.
				if (codeGames != null && !codeGames.contains(EARLIER_TODAY_CODE) && !codeGames.contains(YESTERDAY_CODE)) {
					IService service = getService();
					if (service != null) {
						service.mergeIds(codeGames, buffer);
					} //end if service available
				}
	
				if (buffer.size() == 0) {
					// The Integer argument picks remove(Object), which drops the code rather than
					// the element at that position. The loop walks a copy, so removing from result
					// is allowed.
					result.remove(code);
				}
				
			} //end for each code
	
		} // end if map not null
		
		Collections.sort(result);

		return result;
	}

	/**
	 * Refresh the games of existing columns, then remove and add columns.
	 * 
	 * @return true if columns were added or removed
	 */
	public boolean applyColumnChangesNow(
			ArrayList<Integer> resetCodes, ArrayList<Integer> removableCodes,
			ArrayList<Integer> visCodes, Integer[] focusPair,
			TreeMap<Integer, Set<Integer>> dates) {
		
		boolean animated = false;

		try {

			synchronized (columnLock) {
				
				if (resetCodes != null)
				{
					
					for (Integer key : resetCodes)
					{

						View child = columnScroll.findColumnByCode(key);

						if (child == null) {
							
							getLogger().warning("cannot find keeper column for code: "+key);
							
						} else {
							
							ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
							
							Set<Integer> keeperGames = dates.get(key);
							
							boolean changed = refreshColumnGames(holder.list, key, keeperGames);		
							
							// refreshColumnGames returns false only when setGames refused the list
							// or an error occurred. For the live column in that case, the
							// earlier-today column is added when none exists or is pending. The
							// live column must also never have been updated, or have been updated
							// within the last 24 hours (86,400,000 ms).
							if(! changed && key == 0) {

								boolean addEarlier = 
									(! resetCodes.contains(EARLIER_TODAY_CODE))
									&& (! removableCodes.contains(EARLIER_TODAY_CODE))
									&& columnScroll.findColumnByCode(EARLIER_TODAY_CODE) ==
											null;
								
								boolean blankChild = false;
								
								if(holder.lastUpdated == null) {
									blankChild = true;
								} else {
									blankChild = holder.lastUpdated.after(
											new Date(System.currentTimeMillis() - (24 * 60 * 60  * 1000)));
								}																							
									
								if(addEarlier && blankChild) {
									
									getLogger().info("special case: adding earlier today column because live game just finished");
										
									// This goes into the list that resetColumnsData adds, so it
									// adds the earlier-today column rather than removing one.
									removableCodes.add(EARLIER_TODAY_CODE);
									
								} //end if add earlier
								  									
							} //end special case for unchanged live column
							
						} //end if column to reset exists
					}
					
				} // end if replace codes exist

				boolean reset = visCodes != null && visCodes.size() > 0;

				boolean kickOut = reset ||
						(removableCodes != null && removableCodes.size() > 0);

				if (kickOut)
				{

					try
					{
						animated = true;
						
						// resetColumnsData takes the add list first. Here removableCodes are the
						// codes added and visCodes the codes removed, so reset is true exactly
						// when some column is removed.
						resetColumnsData(removableCodes, visCodes, dates);

						Integer focusCode = null;
						Integer leftCode = null;
						
						if(focusPair != null) {
							focusCode = focusPair[0];
							leftCode = focusPair[1];
						} //end if focus pair exists
						
						scrollAfterChangeNow(focusCode, leftCode, reset);

					}
					catch (Throwable t)
					{
						getLogger().log(Level.SEVERE, "Cannot handle: ", t);
					} //end catch register error

				} //end if any column changes

			} // end synchronized

		} //end try start
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		return animated;
	}

	/**
	 * Scroll to the column of the left code and focus the column of the focus code,
	 * then if columns were removed, fetch the visible columns that are empty.
	 */
	private void scrollAfterChangeNow(Integer focusCode, Integer leftCode, boolean reset) {
		
		if(leftCode != null) {
		
			// Uses the nearest code, since the column of leftCode may have been removed.
			Integer leftIndex = columnScroll.indexNearestCode(leftCode);
			Integer fixedLeftIndex = columnScroll.clampLeftmost(leftIndex.intValue());
			getLogger().info("after changing columns, scroll to: "+fixedLeftIndex);
			columnScroll.scrollToIndex(fixedLeftIndex, false);

			// only for gtv; 500 marks a missing code
			if(getApp().isGoogleTv() && focusCode != null && Math.abs(focusCode.intValue()) != 500 && !isDrawerOpen()) {
								
				int fIndex = columnScroll.indexNearestCode(focusCode);
							
				final ListViewDpad list = columnScroll.getColumnList(fIndex);
	
				if(list != null && isVisibleOnScreen() && ! isDrawerOpen()) {
					
					View first = list.getChildAt(0);
					if (first != null)
					{
						first.requestFocus();
						getLogger().info("resetting scroll after column change; to: "+fixedLeftIndex+" (from code: "+focusCode+") ");
					} else {
						list.requestFocus();
						
						getLogger().info("resetting scroll after column change; to: "+fixedLeftIndex+" (from code: "+focusCode+") with list focus only");

					} //end else child 0 absent
	
				} //end if list not null
				
			} //end if focus code should be focused

		} //end if scroll needed

		if(reset) {
			Integer[] codes = columnScroll.getVisibleColumnCodes();
			for(Integer code : codes) {
				int index = columnScroll.indexOfCode(code);
				ColumnViewHolder holder = columnScroll.getColumnHolder(index);
				if(holder != null) {
					GameListAdapter list = (GameListAdapter) holder.list.getGameListAdapter();
					
					// Only visible columns that are empty or stub-only and not already being
					// fetched.
					if (! fetchingCodes.contains(code) && (list.isEmpty() || list.isPlaceholderOnly())) {
						getLogger().info("after removing columns, fetching games for vis code: "+code);
						fetchColumnCode(holder.id);
					}
					
				} //end if holder really exists
				
			} //end for each visible code
		} //end if reset occurred
		
	} //end scrollAfterChangeNow

	@Override
	public void onStartFetch() {
		// Shown on the UI thread for the same reason.
		runOnUiThread(new ShowProgressRunnable(this));
	}

	/**
	 * Focus the initial column, if not yet done.
	 */
	public synchronized void resetFocus() {
		
		// Has an effect only before the initial scroll is done.
		focusColumnIndexFor(null);

	}

	/**
	 * Scroll to and focus the initial column, if not yet done.
	 * 
	 * @param code the left index to scroll to, or null to compute it.
	 * @return the index of the column to focus.
	 */
	public synchronized int focusColumnIndexFor(Integer code) {
		
		int index = 0;
		
		try {
		
			int count = columnScroll.getSize();

			if(code == null) {
				
				int[] scrollFocus = getFocusIndexes();
				code = scrollFocus[0];
				index = scrollFocus[1];
				
			} else {
				
				index = code;
	
				// Given a left index, focus goes one column right of it when more than one column
				// shows, and two on wide layout. Left 3 gives 4, or 5 on wide layout.
				if(columnScroll.computeVisibleColumns() > 1
						&& count > 0) {
					index = code + 1;
					if(getApp().isWideLayout(this)) {
						index = code+2;
					}
				}
				
			} // end else given left index

			if (!initialScrollDone) {
				
				boolean layoutDone = (columnScroll.getWidth() != 0) && 
						(columnScroll.getSize() != 0);
								
				// When navigation is already enabled, this only marks the scroll done, without
				// scrolling or focusing.
				if(columnScroll.isNavEnabled()) {

					initialScrollDone = true;

				}
				else if(layoutDone) {
					
					// Until the scroll has a width and columns, initialScrollDone stays false and
					// a later call tries again.
					if(count == 0) {
						getLogger().warning("no columns; cannot focus");
					} else {

						Integer fIndex = columnScroll.clampLeftmost(code.intValue());
						getLogger().info("focusInitially scrolls to: "+fIndex);
						columnScroll.scrollToIndex(fIndex, false);

						initialScrollDone = columnScroll.getSize() > 0;

						if(getApp().isGoogleTv() && !isDrawerOpen()) {

							ListView list = columnScroll.getColumnList(index);
							if(list != null) {

								View first = list.getChildAt(0);

								if(first == null) {
									getLogger().info("no item in focusing list, so requesting list focus for index: "+index);
									list.requestFocus();

								} else {
									getLogger().info("requesting first item focus for index: "+index);
									first.requestFocus();
								}

								if(isVisibleOnScreen() && ! isDrawerOpen()) {
									columnScroll.setCurrentFocusColumn(index);
								}

							} else {
								getLogger().info("cannot find index for focus: "+index);
							}

						} // end if gtv

					} //end else applied scroll
				} // end if laid out
				
			} // end if initial not done

		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		
		return index;

	} //end focusColumnIndexFor

	/**
	 * @return the left index to scroll to and the index to focus.
	 */
	private int[] getFocusIndexes() {

		int[] scrollFocus = new int[] {0,0};
		
		try {
			int count = columnScroll.getSize();
			
			if(count != 0 && count != 1) {
			
				// Returns {left index, focus index}. With one visible column both point at the
				// real column, and with two it is leftmost and focused. With three or more the
				// scroll starts one column earlier, so firstReal 4 gives left clamp(3) and focus
				// 4. Fewer than 2 columns give {0, 0}.
				int firstReal = findLeftmostRealColumn();
				int visCount = columnScroll.computeVisibleColumns();
				
				if (visCount == 1) {
					scrollFocus[0] = scrollFocus[1] = 
							columnScroll.clampLeftmost(firstReal);
				} else if(visCount == 2) {
					scrollFocus[0] = columnScroll.clampLeftmost(firstReal);
					scrollFocus[1] = firstReal;
				} else if(visCount >= 3) {
					scrollFocus[0] = columnScroll.clampLeftmost(firstReal-1);
					scrollFocus[1] = firstReal;
				}
				
			} //end if at least 2 columns
			
		} //end try block
		catch (Throwable cl) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", cl);
		}
		
		return scrollFocus;
	} //end getFocusIndexes

	/**
	 * @return the index of the live column; if there is none and the first column
	 *   is not in the future, the first future column or else the past column nearest today.
	 */
	private int findLeftmostRealColumn() {
		
		int result = 0;

		int count = columnScroll.getSize();
		if(count > 1) {

			// The live column wins when present.
			int homeIndex = columnScroll.indexOfCode(0);
			
			if(homeIndex >= 0) {
				result = homeIndex;
			} else { // no home column! search for shortest negative (latest date) 

				ColumnViewHolder leftmost = columnScroll.getColumnHolder(0);
				
				// When the first column is in the future, the result stays 0.
				if(leftmost.id <= 0) {
					int latestDate = Math.abs(leftmost.id);
					int latestIndex = 0;
					
					for(int index=1; index < count; index++) {
						ColumnViewHolder next = columnScroll.getColumnHolder(index);
						// The first future column after past ones is taken at once.
						if(next.id > 0) {
							return index;
						}
						
						int nextOffset = Math.abs(next.id);
						// With <=, the later of equally near columns wins, e.g. codes [-4, -3, -2]
						// give index 2.
						if(nextOffset <= latestDate) {
							latestDate = nextOffset;
							latestIndex = index;
							
						} //end if closer to zero...
						
					} //end for each column
					
					result = latestIndex;
				} //end if first column not in the future
				
			} //end else no home column
			
		} //end if a least 2 columns

		return result;
	} //end findLeftmostRealColumn

	/**
	 * Maps the codes of all columns to their views, removing untagged ones.
	 */
	public Map<Integer, View> collectColumnViews() {
		Map<Integer, View> codeChildren = new HashMap<Integer, View>();

		if(columnScroll != null) {

			int checked = 0;
			// Starting at -500 means the first code is never logged as out of order.
			int lastCode = -500;

			// Untagged views are removed after the loop, since removing them inside it would shift
			// the indexes still to be read.
			List<View> removables = new ArrayList<View>();

			while(checked < columnScroll.getSize()) {

				View next = columnScroll.getColumnView(checked);
				if(next != null) {

					ColumnViewHolder holder = (ColumnViewHolder) next.getTag();
					if (holder != null) {

						Integer gameSelectCode = holder.id;
						if(gameSelectCode == null) {
							removables.add(next);
						} else {
							lastCode = checkColumnSequence(lastCode, gameSelectCode);
							codeChildren.put(gameSelectCode, next);
						} //end no code skip

					} //end if has holder

				} //end if child exists

				checked++;
			} //end loop over children

			for(View bad : removables) {
				getLogger().severe("removing untagged child.");
				columnScroll.getContainer().removeView(bad);
			} //end for each bad child

		}//end if already exists

		return codeChildren;
	} //end collectColumnViews

	/**
	 * Logs when the codes of the columns are not in ascending order.
	 *
	 * @param lastCode
	 * @param code
	 * 
	 * @return new value of lastCode (argument)
	 */
	private int checkColumnSequence(int lastCode, Integer code) {

		if(code < lastCode) {
			getLogger().severe("child has code out of sequence! previous/current: " +
					lastCode + "/" + code);

		} //end if code order breached

		return code;
	} //end checkColumnSequence

	/**
	 * Removes before adding, then lays out once. addColumns sorts addCodes in place, so the
	 * caller's list is reordered too.
	 */
	private void resetColumnsData(List<Integer> addCodes, List<Integer> removeCodes,
			TreeMap<Integer, Set<Integer>> dates) {
		removeColumns(removeCodes);
		addColumns(addCodes, dates);
		columnScroll.requestLayout();
	}

	/**
	 * @return the codes of the focused column and the left visible column,
	 *   -500 where there is none, or null before the initial scroll.
	 */
	public Integer[] getFocusPair() {
		Integer[] pair = null;
		// Null before the initial scroll or with no columns. -500 stands for a missing left or
		// focused column.
		if(initialScrollDone && columnScroll.getSize() != 0) {
			Integer none = -500;
			Integer leftIndex = columnScroll.getLeftVisibleIndex();
			ColumnViewHolder leftHolder = columnScroll.getColumnHolder(leftIndex.intValue());
			Integer leftCode = leftHolder != null ? leftHolder.id : none;
			Integer focusCode = -500;
			View focused = columnScroll.getContainer().getFocusedChild();
			if(focused != null) {
				ColumnViewHolder holder = (ColumnViewHolder) focused.getTag();
				if(holder != null) {
					focusCode = holder.id;
				}
			}
			pair = new Integer[] {focusCode, leftCode};
		}
		return pair;
	}

	private void removeColumns(List<Integer> codes) {
		if(codes != null) {
			int processors = Runtime.getRuntime().availableProcessors();
			Map<Integer, View> viewMap = collectColumnViews();
			for(Integer code : codes) {
				View column = viewMap.get(code);
				if(column == null) {
					getLogger().warning("cannot find column for code to remove: " + code);
					continue;
				}
				try {
					columnScroll.removeColumn(column);
				} catch (Throwable t) {
					getLogger().log(Level.SEVERE, "Cannot handle: ", t);
				}
				// give other threads a chance on single core devices
				if(processors <= 1) {
					Thread.yield();
				}
			} //end for each code
		}
	}

	private void addColumns(List<Integer> codes, TreeMap<Integer, Set<Integer>> dates) {
		if(codes != null && codes.size() != 0) {
			sortColumnCodesNow(codes);
			for(Integer code : codes) {
				try {
					if(columnScroll.findColumnByCode(code) == null) {
						Set<Integer> games = null;
						if(dates != null) {
							games = dates.get(code);
						}
						addColumnView(code, games);
					}
				} catch (Throwable adc) {
					getLogger().log(Level.SEVERE, "Cannot handle: ", adc);
				}
			} //end for each code
		}
	}

	/**
	 * Sorts the column codes, then moves a leading live code to the second place.
	 */
	public void sortColumnCodesNow(List<Integer> codes) {
		Collections.sort(codes, new AbsoluteCodeComparator(this));
		Integer live = 0;
		// live is boxed, so remove(Object) is chosen; it removes the value 0 and returns a
		// boolean. The live code then moves to the second place, e.g. [0, a, b] becomes [a, 0, b].
		if(codes.size() > 1 && live.equals(codes.get(0)) && codes.remove(live)) {
			codes.add(1, live);
		}
	}

	/**
	 * Show the number of live games on the live column.
	 */
	public void updateGameCountLabels() {

		IService service = getService();

		if(service != null) {

			View child = columnScroll.findColumnByCode(0);
			if(child != null) {

				ColumnViewHolder holder = (ColumnViewHolder) child.getTag();

				GameListAdapter	lvAdapter = (GameListAdapter) holder.list.getGameListAdapter();

				int liveCount = 0;
				// A stub-only live column shows no count.
				if(!lvAdapter.isPlaceholderOnly()) {
					liveCount = lvAdapter.getGames().size();
				}

				if(liveCount > 0) {
					String text = String.valueOf(liveCount);
					holder.liveCount.setText(text);
					holder.liveCountBg.setText(text);

					holder.liveIndicLayout.setVisibility(View.VISIBLE);

				} else {
					holder.liveIndicLayout.setVisibility(View.GONE);
				} //end else live count label off

			} //end if child is existent

		} //end if service ready

	} //end updateGameCountLabels

	private String getDayLabel(Integer code)
	{

		String specialCode = "";
	  
		// A null code gives an empty label.
		if (code != null) {
	
			switch(code) {

			case -2: {
	
				specialCode = "Yesterday";
			}
			break;

			case -1: {
	
				specialCode = "Earlier Today";
			}
			break;

			case 0: {
				specialCode = "Live";
			}
			break;
			case 1: {
				specialCode = "Later Today";
			}
			break;
			case 2: {
				specialCode = "Tomorrow";
			}
			break;

			default: {
				
				specialCode = formatDayLabel(code);

			}

			} //end switch codes

		} //end if a valid code selection

		return specialCode;
	} //end getDayLabel

	/**
	 * Returns a date label for a past or future column code.
	 * 
	 * @param code the column code.
	 */
	private String formatDayLabel(int code) {
		String result = "unknown " + code;
		
		try {
			Calendar cal = getApp().getCalendar();
			cal.setTime(getServerTime());
			// Same offset rule as dateForCode: code 3 is two days ahead and code -3 two days back.
			int offset = code < 0 ? code + 1 : code - 1;
			cal.add(Calendar.DAY_OF_YEAR, offset);

			// The pattern uses the default locale.
			SimpleDateFormat format = new SimpleDateFormat("E, MMM d");
			result = format.format(cal.getTime());
			 
		} catch (Throwable asw) {
			getLogger().log(Level.SEVERE, "Cannot handle "+result, asw);
		}

		return result;
	} //end formatDayLabel

	/**
	 * Update a list keyed by this code to have
	 * exactly the given games, sorted.
	 * 
	 * @return false if the games differed and could not be set, or on error.
	 */
	private boolean refreshColumnGames(ListViewDpad column, Integer key, Set<Integer> targetTime) {

		boolean result = true;

		if (column == null)
		{
			getLogger().severe("null lv!");
		} //end if NPE
		else if (key == null)
		{
			getLogger().severe("null code in reset!");
		} //end else if code reqd
		else
		{

			GameListAdapter	lvAdapter = (GameListAdapter) column.getGameListAdapter();
			if(lvAdapter == null) {
				getLogger().severe("null adapter!");
			} else {

				try
				{
					// Without a service the merged set stays empty, so the column is set to no
					// games.
					Set<Integer> refreshed = new HashSet<Integer>();
					IService service = getService();
					if(service != null) {
						service.mergeIds(targetTime, refreshed);
					}

					getLogger().info("column code "+key+" gets "+refreshed.size());

					ArrayList<Integer> unsorted = new ArrayList<Integer>(refreshed);

					sortGames(unsorted);
					
					// List equality depends on order, so a new order alone replaces the games.
					// Equal lists skip setGames but are still notified.
					if (! unsorted.equals(lvAdapter.getGames()))
					{
						
						result = lvAdapter.setGames(unsorted);
						
					}

				}
				catch (Throwable t)
				{
					result = false;
					getLogger().log(Level.SEVERE, "Cannot handle: ", t);
					// Returns without notifying the adapter.
					return result;
				}

				try
				{
					lvAdapter.notifyDataSetChanged();
				}
				catch (Throwable t)
				{
					getLogger().log(Level.SEVERE, "Cannot handle: ", t);
				}

			} // end if adapter exists

		} //end if all args good

		return result;
	} //end refreshColumnGames

	/**
	 * Sort the games with the current sort type, retrying up to 10 times on errors.
	 */
	public void sortGames(List<Integer> unsorted) {

		Throwable lastError = null;
		int errors = 0;

		// Up to 10 attempts, each with a new comparator. After 10 failures the list keeps whatever
		// order it has.
		while(errors < 10) {

			try {
				Collections.sort(unsorted,
						this.sortType.createComparator(this));
				break;
			} //end try block
			catch (Throwable t)	{
				errors++;
				lastError = t;

				getLogger().info("looping for sort: " + t);
			}

		} //end loop each call

		if(errors >= 10) {
			getLogger().severe("sorting games failed 10 times: " + lastError);
		}

	} //end sortGames

	public void resetColumnTime(ListViewDpad lv) {
		if(lv != null) {
			ColumnViewHolder holder =
					(ColumnViewHolder) lv.getTag();
			holder.lastUpdated = new Date();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	  switch (requestCode) {
	  
	  case 78: {
	    
	    refreshIfPrefsChanged();
	    break;
	  }
	  
	  default: {
	    super.onActivityResult(requestCode, resultCode, data);
	  }

	  } //end switch on request code

	} //end onActivityResult
	
	/**
	 * Refresh if the preferences changed.
	 */
	private void refreshIfPrefsChanged() {
		
		boolean changed = checkPrefsChanged();
		if(changed) {
			runOnUiThread(new SafeRefreshRunnable(this));
		} //end if changes
		
	} //end refreshIfPrefsChanged

	/**
	 * Fetch the first visible column, then the other visible ones.
	 * 
	 * @param forcing the forcing of the fetches.
	 */
	public void startRefresh(FORCING forcing) {
		
		IService service = getService();
		if(service != null && isVisibleOnScreen()) {
		
			// Only one tracked request at a time. The first visible column goes through it and the
			// other visible columns through fetchColumn.
			if (fetchRequest != null) {
				getLogger().warning("refresh ignored because one is ongoing...");
			} else {

				columnScroll.updateFocusLinks();

				VisualColumns vis = getVisibleRange();

				if(vis.codes.length == 0) {
					getLogger().warning("no visible game columns yet; skipping refresh");
					return;
				} //end if cannot refresh

				int displayIndex = vis.getDisplayCode();
				
				boolean useArt = getApp().isWideLayout(this);

				// The live request carries no dates. Other days span from the start of the day to
				// 24 hours later (86,400,000 ms).
				if (displayIndex == 0) {
					fetchRequest = new FetchRequest(API_REQUEST_GAME_STATUS.LIVE, this, getFilterParam(),
							forcing, null, null, 0, 0, useArt);
				} else {

					Date dismissedEvent = dateForCode(displayIndex);
					Date plusDay = new Date(dismissedEvent.getTime() + (1000 * 60 * 60 * 24));
								
					fetchRequest = new FetchRequest(vis.statusForCode(displayIndex), this, getFilterParam(),
							forcing, dismissedEvent, plusDay, displayIndex, displayIndex, useArt);
	
				} // day (non live fetch)

				if(getSmsLinkText()) {
					fetchRequest.setType(REQ_TYPE.SHARED);
				}
							
				fetchRequest.setPending(true);
	
				// This start time gates the 60-second check in refreshIfNeeded.
				lastFetchTime = System.currentTimeMillis();
				
				getLogger().info("fetching first vis column code: "+displayIndex);
	
				service.submitFetch(fetchRequest);
				
				if(vis.codes.length > 1) {
					for(int i : vis.getCodes()) {
						if(displayIndex != i) {
							fetchColumn(i, forcing);
						}
						
					}					
				}
	
			} //end else fetch attempted
		}
	} //end startRefresh
		
	@Override
	public void onConfigurationChanged(Configuration conf) {
		
		try {
			
			Display display = getWindowManager().getDefaultDisplay(); 
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);			
			
			// New display metrics reach the scroll before focus is reset.
			columnScroll.setDefaultDisplay(metrics);
			
			super.onConfigurationChanged(conf);

			resetFocus();
			
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
			
		} //end catch register error
		
	} //end onConfigurationChanged
	
	/**
	 * Post a delayed scroll to the saved column of the bundle, or else of the intent.
	 */
	private void restoreSavedColumn(Bundle bundle) {
		
		try {
			Intent intent = getIntent();
			
			// 999 means no saved index. The bundle's value wins over the intent's.
			int savedIndex = intent.getIntExtra("saved_column", 999);
			
			if(bundle != null) {
				savedIndex = bundle.getInt("saved_column", 999);
			}
			
			if(savedIndex != 999) {

				int scrollIndex = 1000;
				// Magnitudes above 1000 become 1000, so both 1500 and -1500 scroll to index 1000.
				if(Math.abs(savedIndex) > 1000) {
					getLogger().warning("saved left index: " + savedIndex +" too large so using max 1000");
				} else {
					scrollIndex = savedIndex;
				} //end if left scroll too high absolute value		
				
				handler3.postDelayed(new ScrollRetryRunnable(this, 0, scrollIndex, false), 150l);
			
			} //end if not still unset
			
		} // end try block
		catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
	} //end restoreSavedColumn

	private String getFilterParam() {
		String filter = getApp().getFilter();
		// Null or "all" maps to App.DEFAULT_FILTER.
		return filter == null || "all".equals(filter) ? App.DEFAULT_FILTER : filter;
	}

	/**
	 * Detect changes of the day, the preferences, the tv location and the timezone.
	 * 
	 * @return true if anything changed.
	 */
	private boolean checkPrefsChanged() {
		boolean changed = false;

		// Every check stores what it read, so a second call returns false until something changes
		// again.
		int day = waitForService();
		if(day != currentDay) {
			currentDay = day;
			getLogger().info("current day changed!");
			changed = true;
		}

		if(isToastCooldownOver()) {
			// Sports and leagues are reread only under the my-sports filter.
			Set<Integer> oldSports = leagueSportCodes;
			Set<Integer> oldLeagues = leagueIds;
			leagueSportCodes = getApp().getSelectedSports();
			leagueIds = getApp().getSelectedLeagues();
			if(!leagueSportCodes.equals(oldSports) || !leagueIds.equals(oldLeagues)) {
				getLogger().info("league prefs changed!");
				changed = true;
			}
		}

		Set<Integer> oldTeams = teamIds;
		// Favorite teams are reread under every filter but count as a change only under the
		// my-teams filter.
		teamIds = getApp().getFavoriteTeams();
		if(rebindService() && !teamIds.equals(oldTeams)) {
			getLogger().info("team prefs changed!");
			changed = true;
		}

		if(getApp().isShowScores() != showScores) {
			showScores = getApp().isShowScores();
			getLogger().info("show scores changed!");
			changed = true;
		}

		if(!getApp().getLocations().isCurrentLocation(tvLocation)) {
			getLogger().info("tv location changed!");
			tvLocation = getApp().getLocations().getCurrentLocation();
			changed = true;
		}

		TimeZone oldZone = timeZone;
		timeZone = TimeZone.getDefault();
		if(!timeZone.equals(oldZone)) {
			getLogger().warning("tz change from/to: " + oldZone + "/" + timeZone);
			changed = true;
		}

		return changed;
	}

	/**
	 * Clear all columns, the ongoing request, the initial scroll and the sponsor banner.
	 */
	public void resetColumns() {
		try {
			int count = columnScroll.getSize();
			for(int index = 0; index < count; index++) {
				ColumnViewHolder holder = columnScroll.getColumnHolder(index);
				if(holder != null) {
					ListViewDpad list = holder.list;
					if(list != null) {
						((GameListAdapter) list.getGameListAdapter()).clearGames();
					}
				}
			} //end for each column

			// Clearing fetchRequest lets startRefresh begin again; it skips while one is set.
			FetchRequest request = this.fetchRequest;
			if(request != null) {
				request.setCallback(null);
				this.fetchRequest = null;
			}

			// The earlier visibility is restored after the removal, so a hidden scroll stays
			// hidden.
			int visibility = columnScroll.getVisibility();
			columnScroll.setVisibility(View.INVISIBLE);
			columnScroll.clearColumns();
			columnScroll.setVisibility(visibility);

			// Lets the initial scroll and focus run again on the new columns.
			clearInitialScroll();
			clearSponsorBanner();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	private void clearInitialScroll() {
		getLogger().info("clearing initial scroll along with all columns");
		initialScrollDone = false;
		columnScroll.setFlingEnabled(false);
	}

	private void clearSponsorBanner() {
		leagueSponsor = null;
		if(sponsorBitmap != null) {
			sponsorBitmap.recycle();
			sponsorBitmap = null;
		}
		sponsorLoaded = false;
		if(bannerView != null) {
			bannerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the games the service has for the column code.
	 */
	public Set<Integer> fetchGameCodes(int code) {
		Set<Integer> games = new HashSet<Integer>();
		try {
			IService service = getService();
			if(service != null) {
				FetchRequest request = buildFetchRequest(service, code);
				// Reads the ids from a GameRequest built on the same request a fetch would use.
				// The set is empty without a service or on error.
				games.addAll(new GameRequest(request).getGameIds());
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem with getGames: ", t);
		}
		return games;
	}

	/**
	 * Builds the request for the day of the code; the live column spans 8 days
	 * around the service time.
	 */
	private FetchRequest buildFetchRequest(IService service, int code) {
		Date start = dateForCode(code);
		Date end = new Date(start.getTime() + (1000 * 60 * 60 * 24));
		if(code == 0) {
			// 691200000 ms is 8 days. The live request runs from 8 days before to 8 days after the
			// server time, 16 days in all, instead of one calendar day.
			start = new Date(service.getServerTime().getTime() - 691200000L);
			end = new Date(service.getServerTime().getTime() + 691200000L);
		}
		boolean useArt = getApp().isWideLayout(this);
		FetchRequest request = new FetchRequest(API_REQUEST_GAME_STATUS.fromCode(code), this, getFilterParam(),
				FORCING.FORCE, start, end, code, code, useArt);
		// Marked pending, so its code leaves fetchingCodes when it concludes; the friends filter
		// also makes it shared.
		request.setPending(true);
		if(getSmsLinkText()) {
			request.setType(REQ_TYPE.SHARED);
		}
		return request;
	}

	/**
	 * Shows the friends' check-in text on the game cell in the friends filter.
	 */
	@Override
	public GameCellHolder renderGameView2(View view, Integer code, BatchingImageLoader rowContext) {
		GameCellHolder holder = (GameCellHolder) super.renderGameView2(view, code, rowContext);
		if(holder != null && getSmsLinkText()) {
			IService service = getService();
			if(service != null) {
				GameData data = service.getGameData(code);
				if(data != null) {
					String text = data.getSharesText();
					if(text != null) {
						holder.setTeaserVisible(true);
						holder.setTeaser(text);
					} else {
						holder.setTeaserVisible(false);
					}
				}
			}
		}
		return holder;
	}

	/**
	 * Reset filters that cannot be shown in the column view.
	 */
	private void resetInvalidFilter() {

		// Checked in order and only the first match resets. The friends filter needs a login,
		// my-sports needs sports or leagues, and my-teams needs favorite teams.
		if(getSmsLinkText() && ! getApp().isLoggedIn()) {
			
			getLogger().info("column view refuses my-friends filter when not logged in, resetting.");
			
			getApp().setFilter(App.DEFAULT_FILTER);
			
		} else if(isToastCooldownOver()
				&& getApp().getSelectedSports().isEmpty()
				&& getApp().getSelectedLeagues().isEmpty()) {
			
			getLogger().info("column view refuses my-sport filter when no sports, resetting.");
			
			getApp().setFilter(App.DEFAULT_FILTER);
			
		} else if(rebindService() && !getApp().hasFavoriteTeams()) {
			
			getLogger().info("column view refuses my-teams filter when no teams, resetting.");
			
			getApp().setFilter(App.DEFAULT_FILTER);
		}
		
		else if(String.valueOf(-6).equals(getApp().getFilter())) {
			getApp().setFilter(App.DEFAULT_FILTER);
		}

	} //end resetInvalidFilter

	/**
	 * @return the column games and the last fetch time and date, retained
	 *   across an orientation change.
	 */
	private GameDatesResult buildRetainedState() {
		
		List<CodeBitmapBundle> games = new ArrayList<CodeBitmapBundle>();	
		
		ListViewDpad lv;
		GameListAdapter ad;
		int index = 0;
		
		while (columnScroll != null && index < columnScroll.getSize()) {
			ColumnViewHolder holder = columnScroll.getColumnHolder(index);
			
			if(holder != null) {
			
				lv = columnScroll.getColumnList(index);
				if(lv != null) {
					
					ad = (GameListAdapter) lv.getGameListAdapter();
					
					if(ad != null) {
						List<Integer> copy = ad.isPlaceholderOnly() ? new ArrayList<Integer>() : new ArrayList<Integer>(ad.getGames());
	
						games.add(new CodeBitmapBundle(holder.id.intValue(), copy, ad.snapshotCache()));
					} //end if ad not null
				} //end if lv not null
				
			} //end if holder exists
				
			index++;
		} //end for each index
				
		GameDatesResult result =
				new GameDatesResult(games, lastFetchTime, lastFetchDate);
				
		return result;
	
	} //end buildRetainedState

	/**
	 * Restore the columns retained across an orientation change.
	 * 
	 * @return true if retained state was found.
	 */
	private boolean restoreRetainedState(Bundle bundle) {
		boolean result = false;
		
	   try {

	      Object prior = getLastCustomNonConfigurationInstance();

	      if(prior instanceof GameDatesResult) {

	        GameDatesResult wb = (GameDatesResult) prior;

	        for(CodeBitmapBundle game : wb.games) {

	        	try
	        	{
					columnScroll.setVisibility(View.VISIBLE);

	        		Set<Integer> blank = new HashSet<Integer>();
	        		// An empty set adds no stub. The retained games are then put in directly, in
	        		// their saved order, with no merge or sort.
	        		ColumnViewHolder holder = addColumnView(game.code, blank);
	        		
	        		ListViewDpad lv = holder.list;
	        		GameListAdapter ad = (GameListAdapter) lv.getGameListAdapter();
	        		
	        		ad.restoreCache(game.bitmaps);
	        		
	        		ad.getGames().clear();
	        		ad.getGames().addAll(game.gameCodes);

	        		ad.notifyDataSetChanged();

	        		getLogger().info("restored "+game.gameCodes.size()+" games to code: "+game.code);

	        	} //end try block
				 catch (Throwable t) {
					 getLogger().log(Level.SEVERE, "Cannot handle: ", t);
				}

	        } // end for each retained column

	        this.lastFetchTime = wb.timestamp;
	        this.lastFetchDate = wb.date;

	        if(bundle != null) {
	        	int savedIndex = bundle.getInt("saved_column", 999);
	        	if(savedIndex != 999) {
	        		getLogger().info("after restoring, scrolling to col: "+savedIndex);
	        		// Scrolls at once; restoreSavedColumn later posts another scroll to the same
	        		// saved index.
	        		columnScroll.scrollToIndex(savedIndex, false);
	        	} //end if left explicitly saved
	        }

	        result = true;

	      } // end if prior instance was retained state

	    } //end try block
	    catch (Throwable classcast)
	    {
	      getLogger().log(Level.SEVERE, "Cannot recover retained from orientation change: ", classcast);
	    }

	    return result;
	  } //end restoreRetainedState

	public void resortAllColumnsInstance() {
		
		int index = 0;
		while(index < columnScroll.getSize()) {
			
			ColumnViewHolder holder = columnScroll.getColumnHolder(index);
			if(holder != null) {
				ListViewDpad list = holder.list;
				GameListAdapter ad = (GameListAdapter) list.getGameListAdapter();
				
				sortGames(ad.getGames());
				ad.notifyDataSetChanged();
			} //end if holder not null
			
			index++;
		} //end for each index
		
	} //end resortAllColumnsInstance

	/**
	 * Refresh every 30 seconds while the live column is visible, else every 5 minutes.
	 */
	@Override
	public long getRefreshInterval() {

		// 30,000 ms while the live column shows, else 300,000 ms.
		return isZeroColumnVisible() ? 30000l : 300000l;
	}

	private boolean isZeroColumnVisible() {
		
		boolean result = false;
		
		Integer[] visible = columnScroll.getVisibleColumnCodes();
		for(Integer col : visible) {
			if(col.intValue() == 0) {
				result = true;
				break;
			}
		}
		
		return result;
	}

  @Override
  public boolean isRefreshEnabled() {

	  return true;
  }

  /**
   * Pick a sponsor of the first league of the current filter that has any, and load or show its banner.
   */
  private void loadSponsor() {
	  
	  IService svc = getService();
	  if(svc != null) {
		  Map<Integer, List<StreamLink>> sponsors = svc.getSponsors();
		  
		  List<League> leagues = svc.getLeagues(getFilterParam());
		  
		  for(League league : leagues) {			  
			  
			  List<StreamLink> sponsorResults = sponsors.get(league.getId());			  
			  if(sponsorResults != null && sponsorResults.size() > 0) {
				  
				  // A random sponsor of the first league that has any, picked when the bitmap task
				  // starts. That happens once per banner, guarded by sponsorLoaded, and later calls
				  // only show the banner.
				  if(!sponsorLoaded) {				
					  this.leagueSponsor = sponsorResults.get(new Random().nextInt(sponsorResults.size()));
					  new BitmapLoadTask(this, buildSponsorUrl()).execute();
					  
					  sponsorLoaded = true;
					  return;
				  }
				  
				  if (! isBannerShown()) {
					  showBanner();
				  }
				  return;

			  } // end if results not null

			  // Each league without sponsors, reached before one with sponsors, clears the banner
			  // and sponsorLoaded.
			  clearSponsorBanner();
			  
		  } //end for each league
		  
	  } //end if services available
	  
  } //end loadSponsor

  @Override
  public void onBitmapReady(Bitmap obtained) {
	  // The columns' reset clears the sponsor while its banner loads: pick it again.
	  if (this.leagueSponsor == null) {
		  loadSponsor();
		  return;
	  }
	  this.sponsorBitmap = obtained;
	  showBanner();
  }

private void showBanner() {
	
	bannerView.setVisibility(View.VISIBLE);
	bannerView.setImageBitmap(this.sponsorBitmap);
	
} //end showBanner

/**
 * @return true if the sponsor banner is shown.
 */
public boolean isBannerShown() {
	return bannerView != null ? bannerView.isShown() : false;
}

  @Override
  public void setTab(int pos) {
	  
  }

  @Override
	public void onLowMemory() {		
		super.onLowMemory();

		releaseHiddenColumnMemory();

		System.gc();

	} //end onLowMemory

  private boolean isPlainGuide() {
	 
	  // Plain guide means none of the friends, my-sports, my-teams or all-sports filters.
	  return ! (this.getSmsLinkText() || this.isToastCooldownOver() 
				  || this.rebindService() || this.isServiceRequested());
  }

	/**
	 * Show the dialog of leagues that have standings.
	 */
	private void showStandingsDialog() {
		try {
			
			IService service = getService();
			if(service == null) {
				if(isVisibleOnScreen()) {
					showStatusRes("Not Initialized", StringResources.pls_try_again_later);
				} // end if context still current
			} else { // we have a service
								
				List<String> leagueNames = new ArrayList<String>();
				
				for(SportEvent sport : service.getSports()) {				
					
					List<League> leagues =
							service.getTeamsByLeague(sport.getId(), false);
					
					for(League league : leagues) {
						if(league.hasStandings()) {
							leagueNames.add(league.getName());
						}
					} //end for each league

				} //end for each sport
				
				String[] leagueLabels = leagueNames.toArray(new String[leagueNames.size()]);
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        
		        String title = "Standings for League:";
		        
		        builder.setTitle(title);
		    
		        StandingsClickListener startListener =
		        		new StandingsClickListener(this);
		        
		    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutResources.simple_list_item, ViewIds.text, leagueLabels);
		        
		        builder.setAdapter(adapter, startListener);
		        
		        builder.setCancelable(true);
		        
		        AlertDialog dialog = builder.create();
				
				setDialog(dialog);
			
		        if (!isDestroyed()) {
		        	dialog.show();
		        } //end if not destroyed
		        
			} //end else service obtained values
			
		} catch (Throwable acx) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", acx);
		}
		
	} //end showStandingsDialog

	/**
	 * Show the game sort dialog.
	 */
	private synchronized void showSortDialog() {
		try {
			if(getService() == null) {

				if(isVisibleOnScreen()) {
					showStatusRes("Not Ready", StringResources.pls_try_again_later);
				} // end if context still current
			} else {

				// prevent multiple sort dialogs
				Dialog already = getDialog();
				if(already != null) {
					already.dismiss();
					
					getLogger().warning("multiple dialogs from clicking Guide's sort button; dismissing old");
				} //end if one installed
				
				String[] labels = {
						"Excitement rating",
						"Start time"
				};
				
		    	ArrayAdapter<String> adapter =
		    	  new ArrayAdapter<String>(this, LayoutResources.alert_dialog_singlechoice, ViewIds.single_choice_text, labels);
					  
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setCancelable(true);
		        builder.setTitle("Sort: ");
		        
		        int packedChoice = getApp().getGameSort();
		        
			    int max = GameSortType.SORT_CLOCK.getIntType();
		        // A stored sort outside 0 to SORT_CLOCK's value selects the first choice.
		        if(packedChoice < 0 || packedChoice > max) {
		        	packedChoice = 0;
		        }
		        
		        builder.setSingleChoiceItems(adapter, packedChoice, new SortChoiceListener(this));
		        
		        AlertDialog dialog = builder.create();
				
				setDialog(dialog);
			
		        if (!isDestroyed()) {
		        dialog.show();
		        } //end if not destroyed
		        
			} //end else service obtained values
			
		} catch (Throwable bkf) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", bkf);
		}
		
	} //end showSortDialog

	public void showNoFollowersDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
		builder.setMessage(
				"You are not following anyone. Find friends?");
		
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
          "Find Friends", new DismissAndReloadListener(this, dialog));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				"Cancel", new CancelAndFinishListener(this, dialog));
		dialog.setOnCancelListener(new OpenDrawerOnCancelListener(this));

		Dialog fg = getDialog();
		if(fg != null) {
			fg.dismiss();
		}

		setDialog(dialog);
		
	    if (!isDestroyed()) {
	    dialog.show();
	    } //end if not destroyed
	    
	} //end showNoFollowersDialog

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
		
		super.onBackPressed();
	}

	public void showFriendsEmptyDialogInstance() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
		builder.setMessage(
				"Your friends haven't checked into any games recently. Find more friends?");
		
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
          "Find Friends", new DismissAndRefreshListener(this,dialog));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
				"Cancel", new CancelAndCloseListener(this, dialog));
		dialog.setOnCancelListener(new CloseOnCancelListener(this));

		Dialog fg = getDialog();
		if(fg != null) {
			fg.dismiss();
		}

		setDialog(dialog);
		
	    if (!isDestroyed()) {
	    dialog.show();
	    } //end if not destroyed
	}

	private void startFriendsFetch() {

		if(this.friendsTask != null) {
			getLogger().info("skipping friends query since in progress");
		} else {
			friendsTask = new FollowingCountTask(this);
			friendsTask.execute();
		} //end else start friends fetch

	}

	@Override
	public void openDrawerPanel() {
		
		try {
			
			if(getApp().isGoogleTv()) {
				
				View focusedView = getCurrentFocus();
				if(focusedView != null) {
					focusedView.clearFocus();
				}
			} //end if gtv
			
		} catch (Throwable cp) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", cp);
		}
		
		super.openDrawerPanel();
		
	} //end openDrawerPanel

} //end GuideActivity class
