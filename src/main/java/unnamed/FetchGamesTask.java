/*
 * Background job for one GameRequest. It looks up each requested game through the activity's
 * service, files the game id under an integer day code in gamesByCode, and works out which column
 * codes to add, remove or keep. onPreExecute reads the focus pair on the UI thread. doInBackground
 * runs fetch, then collectGames, which calls classifyGames and then hasChangedColumns.
 * onPostExecute trims the lists to the request's code range and passes them to
 * applyColumnChangesNow. The activity is held weakly, and each stage does nothing once it is gone.
 * The lists and the map are filled on the worker thread and read on the UI thread afterwards, so
 * each instance serves a single execute.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.GameData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Task that sorts the games of a request into day-coded columns; created for each request.
 */
public class FetchGamesTask extends AsyncTask<GameRequest, Void, Void> {
	private final WeakReference<GuideActivity> activityRef;
	/**
	 * Passed to scheduleRefresh when the request ends before the activity's initial scroll is
	 * done.
	 */
	private boolean autoRetry;
	/**
	 * Focus pair captured in onPreExecute. It stays null if the activity was gone or the read
	 * threw, and it is handed unchanged to applyColumnChangesNow.
	 */
	private Integer[] codes;
	/**
	 * First execute argument. When it is null or paged, nothing is classified, and onPostExecute
	 * shows the unable-to-update message instead.
	 */
	private GameRequest request;
	/**
	 * Codes that have games but no column on screen yet.
	 */
	final ArrayList<Integer> addedCodes = new ArrayList<Integer>();
	/**
	 * On-screen column codes that received no games. They are added first and then removed as
	 * matches are found.
	 */
	final ArrayList<Integer> removedCodes = new ArrayList<Integer>();
	/**
	 * On-screen column codes that still have games.
	 */
	final ArrayList<Integer> keptCodes = new ArrayList<Integer>();
	/**
	 * A TreeMap keeps the day codes in ascending order, for example -3, -1, 0, 1, 2.
	 */
	protected final TreeMap<Integer, Set<Integer>> gamesByCode = new TreeMap<Integer, Set<Integer>>();

	FetchGamesTask(final GuideActivity activity, final boolean autoRetry) {
		this.activityRef = new WeakReference<GuideActivity>(activity);
		this.autoRetry = autoRetry;
	}

	@Override
	protected void onPreExecute() {
		final GuideActivity activity = activityRef.get();
		if (activity != null) {
			try {
				codes = activity.getFocusPair();
			} catch (final Throwable ex) {
				activity.getLogger().log(Level.SEVERE, "Cannot handle: ", ex);
			}
		}
	}

	@Override
	protected Void doInBackground(final GameRequest... req) {
		return fetch(req);
	}

	/**
	 * Only req[0] is used. A paged request or a missing service leaves all lists empty. An empty
	 * argument array throws on req[0], and that is caught and logged.
	 */
	protected Void fetch(final GameRequest... req) {
		final GuideActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()) {
			try {
				request = req[0];
				if (request != null) {
					if (!request.hasPage()) {
						if (activity.getService() != null) {
							collectGames();
						}
					}
				}
			} catch (final Throwable ex) {
				activity.getLogger().log(Level.SEVERE, "Cannot handle: ", ex);
			}
		}
		return null;
	}

	/**
	 * Day codes are measured against the activity's server time, not the device clock.
	 * classifyGames must run first because hasChangedColumns reads gamesByCode.
	 */
	public void collectGames() {
		final GuideActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()) {
			final Calendar now = new GregorianCalendar();
			now.setTime(activity.getServerTime());
			classifyGames(request.getGameIds(), now);
			hasChangedColumns();
		}
	}

	@Override
	protected void onPostExecute(final Void result ) {
		final GuideActivity activity = activityRef.get();
		if (activity != null) {
			try {
				if (request != null && !request.hasPage()) {
					String msgPrefix = "";
					// on a cache request no column is removed
					if ((request.isActive())) {
						removedCodes.clear();
					}
					if (request.hasCode()) {
						// -1 is outside most ranges, so when trimming drops it, it is re-added at
						// the end of the list.
						final boolean hasSelection = addedCodes.contains(-1);
						removeOutsideRange(addedCodes, request.getCode(),
								request.getSubCode());
						if (hasSelection && !addedCodes.contains(-1)) {
							addedCodes.add(-1);
						}
						removeOutsideRange(removedCodes, request.getCode(),
								request.getSubCode());
						removeOutsideRange(keptCodes, request.getCode(),
								request.getSubCode());
					}
					if (request.isActive()) {
						msgPrefix += "cache";
					} else if (request.hasCode()) {
						msgPrefix += "datelimited ";
					}
					activity.getLogger().info(
							"" + msgPrefix + " add: " + addedCodes + ", remove: "
									+ removedCodes + ", keep: " + keptCodes);
					// removedCodes is passed as a copy. keptCodes, addedCodes and gamesByCode are
					// passed as this task's own objects.
					activity.applyColumnChangesNow(keptCodes,
							addedCodes,
							new ArrayList<Integer>(removedCodes), codes, gamesByCode);
					for (final Integer existingKept : keptCodes) {
						activity.resetColumnTime(activity.columnScroll.getColumnList(
										activity.columnScroll.indexOfCode(existingKept)));
					}
					activity.updateGameCountLabels();
					// for a live request, fetch the columns next to the requested range
					if (request.isLive()) {
						// For a live request, this fetches the column just before the one holding
						// getCode() and the column just after the one holding getSubCode(). If no
						// holder comes back for either index, that side is skipped.
						final int nextCode = activity.columnScroll.indexOfCode(
								request.getCode()) - 1;
						final ColumnViewHolder nextColumnView = activity.columnScroll.getColumnHolder(nextCode);
						if (nextColumnView != null) {
							activity.fetchColumnCode(nextColumnView.id.intValue());
						}
						final int prevCode = activity.columnScroll.indexOfCode(
								request.getSubCode()) + 1;
						final ColumnViewHolder prevColumnView = activity.columnScroll.getColumnHolder(prevCode);
						if (prevColumnView != null) {
							activity.fetchColumnCode(prevColumnView.id.intValue());
						}
					}
					// This task's code is still in fetchingCodes until the finally block removes
					// it, so it is discounted. Example: fetchingCodes {3} for a ready request of
					// code 3 gives ownFetching 1, so with no column games the none-found view is
					// shown.
					final int ownFetching = request.isRequestReady()
							&& activity.fetchingCodes.contains(request.getCode()) ? 1 : 0;
					if (!activity.hasColumnGamesInstance() && activity.fetchingCodes.size() <= ownFetching) {
						activity.noneFoundView.setVisibility(View.VISIBLE);
					} else {
						activity.noneFoundView.setVisibility(View.GONE);
					}
				} else if (activity.isVisibleOnScreen()) {
					activity.showResultRes(StringResources.unable_to_update, StringResources.pls_try_refresh_later);
				}
			} catch (final Throwable ex1) {
				activity.getLogger().log(Level.SEVERE, "Cannot handle: ", ex1);
			} finally {
				// Runs even when the update above threw, so fetchRequest, this code's fetching
				// entry and the progress indicator are still cleared.
				try {
					activity.fetchRequest = null;
					if (request != null && request.isRequestReady()) {
						activity.fetchingCodes.remove(request.getCode());
					}
					activity.updateProgress(false);
					// A non-paged active request is only logged here. Any other outcome schedules
					// a refresh with a delay argument of 50 while the initial scroll is not yet
					// done.
					final boolean sufficientlyLong = request != null && !request.hasPage()
							&& request.isActive();
					if (sufficientlyLong) {
						activity.getLogger().info("non final fetch conclusion for request: " + request);
					} else if (!activity.initialScrollDone) {
						activity.scheduleRefresh(50L, autoRetry);
					}
				} catch (final Throwable ex2) {
					activity.getLogger().log(Level.SEVERE, "Cannot handle: ", ex2);
				}
			}
		}
	}

	/**
	 * Keeps values in the inclusive range [fromIdx, toIdx]. It iterates over a copy so that
	 * removing items does not disturb the loop. remove(Integer) removes by value. Example: [-3,
	 * -1, 0, 2, 5] with the range -1..2 becomes [-1, 0, 2].
	 */
	private void removeOutsideRange(final ArrayList<Integer> list,
			final Integer fromIdx, final Integer toIdx) {
		// delete all outside the range
		for (final Integer chkNext : new ArrayList<Integer>(list)) {
			if (chkNext.intValue() < fromIdx.intValue()
					|| toIdx.intValue() < chkNext.intValue()) {
				list.remove(chkNext);
			}
		}
	}

	/**
	 * Returns the computed day code and files the game id under it. A null code means
	 * computeGameCode rejected the game, and nothing is stored.
	 */
	private Integer resolveGameCode(final Calendar currDate,
			final GameData gameData, final Calendar gameDate) {
		Integer gameCode = computeGameCode(currDate, gameData, gameDate);
		if (gameCode == null) {
		} else {
			final Set<Integer> codeSet = gamesForCode(gameCode);
			codeSet.add(gameData.getId());
		}
		return gameCode;
	}

	/**
	 * Creates and stores an empty set the first time a code is seen. The method is synchronized on
	 * the task, so callers get one shared set per code.
	 */
	protected synchronized Set<Integer> gamesForCode(
			final Integer dayDiffCode) {
		Set<Integer> codeSet = gamesByCode.get(dayDiffCode);
		if (codeSet == null) {
			codeSet = new HashSet<Integer>();
			gamesByCode.put(dayDiffCode, codeSet);
		}
		return codeSet;
	}

	/**
	 * Each game goes to at most one code. A live game gets 0, an upcoming game today gets 1, and a
	 * completed game today gets -1. Games on other days get the code from computeGameCode. "Today"
	 * is matched on DAY_OF_YEAR only.
	 */
	protected void classifyGames(final List<Integer> gameIds,
			final Calendar now) {
		final GuideActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()){
			final IService service = activity.getService();
			if (service != null) {
				Integer gameCode = null;
				int errorsOverCodeRange = 0; // count of games outside the requested codes, for logging
				final int thisDayNumber = now.get(GregorianCalendar.DAY_OF_YEAR);
				// going thru the currently fetched games, classify into columns for dates
				for (final Integer gid : gameIds) {
					// The reset keeps a skipped, failed or unknown-status game from being
					// range-checked with the previous game's code.
					gameCode = null;
					try {
						final GameData game = service.getGameData(gid);
						// Ids with no game data are skipped. No warning is logged for
						// EARLIER_TODAY_CODE or YESTERDAY_CODE.
						if (game == null) {
							if (!GuideActivity.EARLIER_TODAY_CODE.equals(gid)
									&& !GuideActivity.YESTERDAY_CODE.equals(gid)) {
								activity.getLogger().log(Level.WARNING,
										"cannot find game for key: " + gid);
							}
							continue;
						}
						final Date gameDate = game.getLocalGameDate2();
						final Calendar gameCalendar = new GregorianCalendar();
						gameCalendar.setTime(gameDate);
						final int gameDayNum = gameCalendar
								.get(GregorianCalendar.DAY_OF_YEAR);
						final boolean sameDay = (thisDayNumber == gameDayNum);
						switch (game.getStatus()) {
						case UPCOMING:
							if (sameDay) {
								// upcoming today goes to code 1
								gameCode = addGameToCode(gid, 1);
							} else {
								gameCode = resolveGameCode(now, game, gameCalendar);
							}
							break;
						case IN_PROGRESS:
							// live game goes to code 0
							gameCode = addGameToCode(gid, 0);
							break;
						case COMPLETED:
							if (sameDay) {
								// completed today goes to code -1
								gameCode = addGameToCode(gid, -1);
							} else {
								gameCode = resolveGameCode(now, game, gameCalendar);
							}
							break;
						default:
							activity.getLogger().severe(
									"unknown game/status: " + gid + "/" + game.getStatus());
						}
					} catch (final Throwable ex) {
						activity.getLogger().log(Level.SEVERE, "Cannot handle: " + ex, ex);
					}
					// An out-of-range game is only counted here; it is trimmed later in
					// onPostExecute. It is not counted when the game's code is near today and at
					// least one end of the range is near today as well.
					if (gameCode != null) {
						// check for out-of limits
						if (request.hasCode()
								&& (gameCode < request.getCode() || gameCode > request
								.getSubCode())) {
							if (!activity.isNearToday(gameCode)
									|| !activity.isNearToday(request.getCode())
									&& !activity.isNearToday(request
									.getSubCode())) {
								errorsOverCodeRange++;
							}
						}
					}
				}
				if (errorsOverCodeRange > 0) {
					activity.getLogger().info(
							"got " + errorsOverCodeRange
									+ " games outside codes: " + request.getCode()
									+ " to " + request.getSubCode());
				}
			}
		}
	}

	private Integer addGameToCode(final Integer gid, final Integer code) {
		gamesForCode(code).add(gid);
		return code;
	}

	/**
	 * Marks every on-screen column as removed, then walks the codes from sortedColumnCodes.
	 * Existing columns move from removed to kept, and new codes go to added. Example: columns 0, 1
	 * and 2 on screen with games under -1, 0 and 1 give add [-1], remove [2] and keep 0 and 1.
	 * existingColumns is read from collectColumnViews before columnLock is taken.
	 */
	protected boolean hasChangedColumns() {
		boolean hasChanged = false;
		final GuideActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()) {
			try {
				final Set<Integer> existingColumns = activity.collectColumnViews().keySet();
				synchronized (activity.columnLock) {
					// start with all existing columns as removed; the ones still present are taken out below
					final int size = activity.columnScroll.getSize();
					for (int i = 0; i < size; i++) {
						final ColumnViewHolder colView = activity.columnScroll
								.getColumnHolder(i);
						if (colView != null) {
							final Integer colId = colView.id;
							removedCodes.add(colId);
						}
					}
					final List<Integer> sortedColumnKeys = activity.sortedColumnCodes(gamesByCode);
					for (final Integer remainingKey : sortedColumnKeys) {
						if (existingColumns.contains(remainingKey)) {
							// already visible: remove from remove list and keep
							removedCodes.remove(remainingKey);
							if (!keptCodes.contains(remainingKey)) {
								keptCodes.add(remainingKey);
							}
						} else {
							// not yet visible; add
							if (!addedCodes.contains(remainingKey)) {
								addedCodes.add(remainingKey);
							}
						}
					}
				}
				if (addedCodes.size() > 0 || removedCodes.size() > 0) {
					hasChanged = true;
				}
			} catch (final Throwable ex) {
				activity.getLogger().log(Level.SEVERE, "cannot calc changed columns: ", ex);
			}
		}
		return hasChanged;
	}

	/**
	 * Returns null for a zero delta. It also returns null for an upcoming game in the past or a
	 * completed game in the future. Otherwise it returns adjustOffset of the calendar-day
	 * difference. When the two times are less than 24 hours apart, only the sign of the delta
	 * counts: a game 3 hours ahead gives 0, then 1, then code 2, even across midnight.
	 */
	private Integer computeGameCode(final Calendar now, final GameData game,
			final Calendar gameDate) {
		Integer outCode = null;
		final GuideActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()) {
			final long delta = gameDate.getTimeInMillis() - now.getTimeInMillis();
			if (delta == 0) {
				activity.getLogger().severe(
						"unexpected 0 as delta millis; game: " + game.getAlertText() + " at "
								+ gameDate + " , fetchTime: " + now.getTime());
			} else {
				int dayDelta = adjustOffset(GameData.dayOfYearDifference(now,
						gameDate));
				// 86400000 ms is one day. Division truncates toward zero, so a delta of -23 hours
				// gives 0.
				int amendedDayDiff = (int) (delta / 86400000L);
				// less than a full day apart: use the sign of the delta
				if (amendedDayDiff == 0) {
					// delta is nonzero in this branch, so the result is exactly +1 or -1.
					amendedDayDiff = (int) (delta / Math.abs(delta));
					dayDelta = adjustOffset(amendedDayDiff);
				}
				// Any negative value rejects an upcoming game, including the -1 that the sign rule
				// gives for a start moments ago.
				if (game.isUpcoming() && amendedDayDiff < 0) {
					activity.getLogger().warning(
							"ignoring game " + game.getId()
									+ " that is both upcoming status and has game date "
									+ gameDate.getTime()
									+ " that precedes 'now' by a day " + game.getAwayTeam()
									+ " at " + game.getHomeTeam());
					outCode = null;
				} else if (game.isCompleted() && amendedDayDiff > 0) {
					activity.getLogger().warning(
							"ignoring game " + game.getId()
									+ " that is both completed status and has game date "
									+ gameDate.getTime()
									+ " that comes after 'now' by a day " + game.getAwayTeam()
									+ " at " + game.getHomeTeam());
					outCode = null;
				} else {
					outCode = dayDelta;
				}
			}
		}
		return outCode;
	}

	// return value away from 0;
	private int adjustOffset(final int offset) {
		// Examples: 1 becomes 2, -2 becomes -3, and 0 stays 0. Because any nonzero input yields a
		// magnitude of at least 2, this path never produces -1 or 1, which stay reserved for
		// today's completed and upcoming games.
		return offset == 0 ? 0 : offset / Math.abs(offset) + offset;
	}
}
