/*
 * Fills a reused list-cell holder from one GameData. renderGameView3 takes the holder from the
 * view's tag, and bindGameData then sets the header, highlight thumbnail, selection, team names,
 * football possession marker, fan icons, scores, teaser and clock, in that order. applyBackground
 * then picks one of four selector drawables. The activity is held through a WeakReference, so
 * getActivity may return null once the activity is gone. Scores follow the app's display setting
 * unless setForced(true) overrides it. Protected hooks let subclasses redirect text targets,
 * side-marker placement, score formatting and body rendering.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.GameData.DateRequestType;
import com.zalsavan.roboto.RobotoTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class GameCellRenderer extends LoggingBase {
    /**
     * The one game this renderer draws; it is final, so each game needs its own renderer.
     */
    private final GameData gameData;
    /**
     * Optional image loader set through setState; when it is null, bindGameData falls back to the
     * activity's loader.
     */
    private BatchingImageLoader state;
    /**
     * Gate ANDed into setHighlightVisible. It is true only when the constructor got an activity
     * that is large-screen and can reach Google, unless setHighlightAllowed changes it later.
     */
    private boolean highlightAllowed;
    /**
     * When true, shouldShowScores ignores the app's display-scores setting and always shows
     * scores.
     */
    private boolean forced;
    /**
     * Weak, so the renderer does not keep the activity alive; it stays null when the renderer is
     * built without an activity.
     */
    private WeakReference<AbstractActivity> activityRef;

    public GameCellRenderer(GameData gameData, final AbstractActivity activity) {
        super();

        this.gameData = gameData;
        // With a null activity, activityRef stays null and highlightAllowed stays false, so
        // highlight views are always GONE unless setHighlightAllowed(true) is called.
        if(null != activity) {
            this.activityRef = new WeakReference<AbstractActivity>(activity);
            this.highlightAllowed = activity.getApp().isLargeScreenActivity(activity)
                    && activity.getApp().isGoogleReachable();
        }
    }
    /** Render the game data into the view holder stored as the view's tag. */
    public BaseGameHolder renderGameView3(View view) {
        // Returns null when the tag is missing or is not a BaseGameHolder (the cast failure is
        // caught and logged). Otherwise it returns the holder, which may be only partly bound if
        // an error struck midway.
        BaseGameHolder holder = null;
        final AbstractActivity activity = getActivity();

        try {
            holder = (BaseGameHolder) view.getTag();
            if(null == holder) {
                getLogger().warning("renderGameView() - NULL ViewHolder.");
            } else {
                // Fetched once so that binding and background agree on whether the game is
                // relevant to the favourite teams.
                final Set<Integer> favTeamIds = getData().getApp().getFavTeamIds();

                bindGameData(favTeamIds, activity, holder);
                applyBackground(view, favTeamIds);
            }
        } catch( final OutOfMemoryError tr) {
            // On out-of-memory, request collection twice and then hand the error to the activity's
            // handler, or to the app's handler when the activity has been collected.
            System.gc();
            System.gc();
            if(null != activity) {
                activity.handleOutOfMemory(tr);
            } else {
                getData().getApp().handleOutOfMemory();
            }
        } catch(Throwable tr) {
            getLogger().log(Level.SEVERE, "cannot render game: ", tr);
        }
        return holder;
    }

    /** Bind current game data with given view holder (typical use is as tag of a view). */
    public void bindGameData(final Set<Integer> favTeamIds,
                             final AbstractActivity activity,
                             final BaseGameHolder holder) {
        // Records which game this recycled holder now shows; the highlight click listener later
        // reads the id back from the holder.
        holder.setGameId(getData().getId());

        BatchingImageLoader state1;
        // A loader from setState wins. Otherwise the activity's loader is used; with neither,
        // state1 stays null and renderHighlight only toggles visibility without binding a
        // thumbnail.
        state1 = getState();
        if(null == state1) {
            if(null != activity) {
                state1 = activity.getImageLoader();
            }
        }

        renderHeader(activity, holder);
        renderHighlight(activity, holder, state1);
        bindSelection(favTeamIds, holder);
        renderLeftTeam(holder);
        renderRightTeam(holder);
        renderFootballIcons(holder);
        renderHighlights(favTeamIds, activity, holder);
        // Scores show only when allowed and the game is not upcoming. For example, an upcoming
        // game hides scores but shows teaser and clock, while a live game with scores disabled
        // hides all three.
        boolean upcoming = getData().isUpcoming();
        boolean canSeeScores = shouldShowScores();

        if(canSeeScores && !upcoming) {
            holder.setScoresVisible(true);
            renderScores(holder);
        } else {
            holder.setScoresVisible(false);
        }

        boolean subtitle = upcoming || canSeeScores;
        if(subtitle) {
            holder.setTeaserVisible(true);
            holder.setClockVisible(true);
            setHeadline(holder, getData().getTeaserText2(favTeamIds));
            final String s = getData().getDisplayTime();
            setFooter(holder, s);
        } else {
            holder.setTeaserVisible(false);
            holder.setClockVisible(false);
        }

        // Runs last; by default it clears a stale plot left on the recycled holder by a previous
        // game.
        renderBody(holder);
    }

    /**
     * Hook for the headline text; by default it fills the holder's teaser.
     */
    protected void setHeadline(final BaseGameHolder holder, String data) {
        holder.setTeaser(data);
    }

    /**
     * Fan icons go next to whichever favourite team plays, on both sides when both teams are
     * favourites. When the icon id is 0, neither icon's visibility is changed.
     */
    private void renderHighlights(final Set<Integer> favTeamIds,
                                  final AbstractActivity activity, final BaseGameHolder holder) {
        // A null activity is treated like a small screen, so fan icons may still be shown.
        boolean highlights = activity != null
                            ? !getData().getApp().isLargeScreenActivity(activity)
                            : true;
        // on the smartphones
        if(highlights && getData().isRelevantTo(favTeamIds)) {
            final int fanIconId = getData().getTinyFanIcon(favTeamIds);

            if(0 != fanIconId) {
                if(isRightSelected(favTeamIds)) {
                    holder.setFanIcon2Visible(true);
                    holder.setFanIcon2(fanIconId);
                } else {
                    holder.setFanIcon2Visible(false);
                }

                if(isLeftSelected(favTeamIds)) {
                    holder.setFanIcon1Visible(true);
                    holder.setFanIcon1(fanIconId);
                } else {
                    holder.setFanIcon1Visible(false);
                }
            }
        } else {
            holder.setFanIcon2Visible(false);
            holder.setFanIcon1Visible(false);
        }
    }

    /**
     * Left maps to the away team; subclasses can change the mapping.
     */
    protected boolean isLeftSelected(final Set<Integer> favTeamIds) {
        return getData().containsAwayTeam(favTeamIds);
    }

    /**
     * Right maps to the home team; subclasses can change the mapping.
     */
    protected boolean isRightSelected(final Set<Integer> favTeamIds) {
        return getData().containsHomeTeam(favTeamIds);
    }

    private void bindSelection(final Set<Integer> favTeamIds, final BaseGameHolder holder) {
        holder.bindGecData(getData(), favTeamIds);
    }

    /**
     * Highlights are considered only for completed games on a large-screen activity, and a game
     * with zero highlights hides the view. Only the first item with a non-empty thumbnail is
     * bound, with a fresh click listener. If no item has one, the view can be visible but unbound.
     */
    private void renderHighlight(final AbstractActivity activity, final BaseGameHolder holder,
                                BatchingImageLoader state1) {
        final List<MediaItem> highlights;
        boolean showHighlights = getData().isCompleted()
                                    && getData().getApp().isLargeScreenActivity(activity);

        if(showHighlights) {
            highlights = getData().getHighlights();
            showHighlights = 0 < highlights.size();
        } else {
            highlights = null;
        }
        setHighlightVisible(holder, showHighlights);
        if(showHighlights && null != state1) {
            for(final MediaItem item : highlights) {
                final String thumb = item.getThumbnail();
                if(null != thumb && 0 < thumb.length()) {
                    holder.bindHighlight(thumb, new GameCellHighlightClickListener(this), state1);
                    break;
                }
            }
        }
    }

    private void renderHeader(final AbstractActivity activity, final BaseGameHolder holder) {
        holder.setTvIconVisible(getData().hasTvSchedule());
        final int iconId = getData().getIconId(getData().getApp());
        if(holder.team1NameId != iconId) {
            holder.setGameIcon(iconId);
        }

        // When the activity is gone, the league label is built with a null service.
        IService service = activity != null
                ? activity.getService()
                : null;
        holder.setLeague(getData().getLeagueLabel(service));
        setSubtitle(holder, getData().getDisplayTitle());
    }

    /**
     * Hook for the title line; by default it writes the holder's title.
     */
    protected void setSubtitle(final BaseGameHolder holder, final String data) {
        holder.setTitle(data);
    }

    /**
     * Hook for the clock line; by default it writes the holder's clock.
     */
    protected void setFooter(final BaseGameHolder holder, final String data) {
        holder.setClock(data);
    }

    /**
     * Returns null both when the renderer was built without an activity and after the weak
     * reference has been cleared.
     */
    protected AbstractActivity getActivity() {
        return null == activityRef ? null : activityRef.get();
    }

    protected void setHighlightVisible(final BaseGameHolder holder, boolean showHighlights) {
        // GONE rather than INVISIBLE, so a hidden highlight takes no layout space;
        // highlightAllowed false hides it whatever the game data says.
        holder.setHighlightVisibility(highlightAllowed && showHighlights
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a live activity, its service, and the service knowing gameId. The looked-up data only
     * gates the call; the highlight played is the first one in this renderer's own gameData, taken
     * from a copy of the list. Failures are logged.
     */
    void openHighlight(final int gameId, final AbstractActivity activity) {
        try {
            if(null != activity) {
                final IService service = activity.getService();

                if(null != service) {
                    if(null != service.getGameData(gameId)) {
                        List<MediaItem> highlights = getData().getHighlights();

                        if(null != highlights && 0 != highlights.size()) {
                            final List<MediaItem> items;

                            items = new ArrayList<MediaItem>(highlights);
                            activity.watchHighlight(gameId, items.get(0));
                        }
                    }
                }
            }
        } catch(final Throwable tr) {
            getLogger().log(Level.SEVERE, "problem: ", tr);
        }
    }


    protected void applyBackground(final View view, final Set<Integer> favTeamIds) {
        final AbstractActivity activity = getActivity();
        boolean hasFocusRect;

        // The focus-rect selectors are used only on large no-touch devices, and only while the
        // activity is still alive.
        hasFocusRect = activity != null
                && activity.getApp().isLargeNoTouchDevice2();

        if(getData().isRelevantTo(favTeamIds)) {
            if(hasFocusRect) {
                view.setBackgroundResource(DrawableIds.list_outside_focusrect_fav_selector);
            } else {
                view.setBackgroundResource(DrawableIds.list_fav_selector);
            }
        } else {
            if(hasFocusRect) {
                view.setBackgroundResource(DrawableIds.list_outside_focusrect_selector);
            } else {
                view.setBackgroundResource(DrawableIds.list_selector);
            }
        }
    }

    /**
     * Shows a ball divider only for football games in progress, beside one team depending on
     * possession and hasSideMarker. It is red in scoring position and white otherwise, and both
     * dividers are hidden when possession matches neither team.
     */
    private void renderFootballIcons(final BaseGameHolder holder) {
        if(getData().isInProgress() && getData().getSport().equals("football")) {
            final boolean hasSideMarker;
            hasSideMarker = hasSideMarker();

            // For example, the away team has the ball in scoring position with the default
            // hasSideMarker false: the team2 divider turns red and becomes visible, and team1's is
            // hidden.
            if(getData().getPossessionTeam() == getData().getAwayTeamId()) {
                if(hasSideMarker) {
                    if(getData().isInScoringPosition()) {
                        holder.setTeam1Divider(DrawableIds.football_red_sm);
                    } else {
                        holder.setTeam1Divider(DrawableIds.football_white_sm);
                    }
                    holder.setTeam1DividerVisible(true);
                    holder.setTeam2DividerVisible(false);
                } else {
                    if(getData().isInScoringPosition()) {
                        holder.setTeam2Divider(DrawableIds.football_red_sm);
                    } else {
                        holder.setTeam2Divider(DrawableIds.football_white_sm);
                    }
                    holder.setTeam2DividerVisible(true);
                    holder.setTeam1DividerVisible(false);
                }
            } else if(getData().getPossessionTeam() == getData().getHomeTeamId()) {
                if(hasSideMarker) {
                    if(getData().isInScoringPosition()) {
                        holder.setTeam2Divider(DrawableIds.football_red_sm);
                    } else {
                        holder.setTeam2Divider(DrawableIds.football_white_sm);
                    }
                    holder.setTeam2DividerVisible(true);
                    holder.setTeam1DividerVisible(false);
                } else {
                    if(getData().isInScoringPosition()) {
                        holder.setTeam1Divider(DrawableIds.football_red_sm);
                    } else {
                        holder.setTeam1Divider(DrawableIds.football_white_sm);
                    }
                    holder.setTeam1DividerVisible(true);
                    holder.setTeam2DividerVisible(false);
                }
            } else {
                holder.setTeam2DividerVisible(false);
                holder.setTeam1DividerVisible(false);
            }
        } else {
            holder.setTeam1DividerVisible(false);
            holder.setTeam2DividerVisible(false);
        }
    }

    /**
     * Hook deciding which side shows the possession marker; the default false puts it on the side
     * opposite the possessing team's own slot.
     */
    protected boolean hasSideMarker() {
        return false;
    }

    protected void renderBody(final BaseGameHolder holder) {
        // Default body rendering only clears plot content left over from an earlier bind.
        holder.clearStalePlot(getData());
    }

    /**
     * Sets the typeface style, the colour (dimmed when losing) and the text, with an optional
     * smaller grey rank after the name. Failures are logged, so one bad view does not abort the
     * whole bind.
     */
    void renderTeamName(int viewId, final String name, final Integer rank,
                        final boolean losing, final BaseGameHolder holder) {
        try {
            final TextView view = holder.getTextView(viewId);

            // An exact class check: subclasses of RobotoTextView do not get the typeface change.
            // Losing and non-losing names use different style codes.
            if(null != view && view.getClass() == RobotoTextView.class) {
                ((RobotoTextView) view).setTypeface(getData().getApp(),
                        losing ? 4 : 6);
            }
            Resources resources;
            int color;

            resources = getData().getApp().getResources();
            if(losing) {
                color = resources.getColor(ColorIds.losing_team_text);
            } else {
                color = resources.getColor(ColorIds.white_ff);
            }
            holder.setTextColorById(viewId, color);

            // For example, name "BOS" with rank 3 builds "BOS 3" with from=4 and to=5, so only "3"
            // is grey and drawn at 80% size.
            if(null != rank && null != view) {
                final StringBuilder sb;

                sb = new StringBuilder();
                sb.append(name);
                sb.append(" ");

                final int from = sb.toString().length();
                sb.append(rank.toString());
                final int to = from + rank.toString().length();
                SpannableString spanStr = new SpannableString(sb.toString());

                spanStr.setSpan(new ForegroundColorSpan(Color.GRAY), from, to, 0);
                spanStr.setSpan(new RelativeSizeSpan(0.8f), from, to, 0);

                view.setText(spanStr, TextView.BufferType.SPANNABLE);
            } else {
                // Without a rank, or when the view is missing, the holder writes the plain name.
                holder.setTextById(viewId, name);
            }
        } catch(final Throwable tr) {
            getLogger().log(Level.SEVERE, "Cannot render team name: ", tr);
        }
    }

    protected void renderLeftTeam(final BaseGameHolder holder) {
        // The value is passed as renderTeamName's losing flag.
        final boolean leftWinning = isLeftWinning();

        renderTeamName(holder.getTeam1NameId(), getData().getAwayTeamShortName(),
                getData().getAwayRank(), leftWinning, holder);
    }

    /**
     * True when the first score is below the second. renderLeftTeam passes it as losing, so scores
     * [3, 7] dim the left name. It is false when scores are hidden, on a tie, or with fewer than
     * two scores.
     */
    protected boolean isLeftWinning() {
        boolean left = false;
        if(shouldShowScores()) {
            final ArrayList<Integer> scores = getData().getScores();

            if(scores.size() >= 2) {
                left =  scores.get(0) < scores.get(1);
            }
        }
        return left;
    }

    protected void renderRightTeam(final BaseGameHolder holder) {
        // The value is passed as renderTeamName's losing flag.
        final boolean rightWinning = isRightWinning();

        renderTeamName(holder.getTeam2NameId(), getData().getHomeTeamShortName(),
                getData().getHomeRank(), rightWinning, holder);
    }

    /**
     * True when the first score exceeds the second. renderRightTeam passes it as losing, so scores
     * [7, 3] dim the right name.
     */
    boolean isRightWinning() {
        boolean right = false;
        if(shouldShowScores()) {
            final ArrayList<Integer> scores = getData().getScores();

            if(scores.size() >= 2) {
                right =  scores.get(0) > scores.get(1);
            }
        }
        return right;
    }

    /**
     * Clears and re-shows the score views, then writes both scores and dims the lower one. Errors
     * are logged rather than propagated.
     */
    protected void renderScores(final BaseGameHolder holder) {
        try {
            resetScores(holder);
            resetViewHolder(holder);
            holder.setScoreVisibility(true);

            final GameData gameData = getData();
            if(!gameData.hasScores()) {
                // A game without scores shows blank score fields instead of stale values from a
                // recycled holder.
                holder.setTextById(holder.getScore1Id(), "");
                holder.setTextById(holder.getScore2Id(), "");
            } else {
                final ArrayList<Integer> scores = gameData.getScores();
                final App app;
                boolean flip;
                int leftIdx, rightIdx;

                app = gameData.getApp();
                // When the app has a cached team for this sport, the index order swaps so the left
                // field shows the second score.
                flip = app.hasTeamInCache(gameData.getSport());
                leftIdx = flip ? 1 : 0;
                rightIdx = flip ? 0 : 1;
                holder.setTextById(holder.getScore1Id(), formatScore(leftIdx));
                holder.setTextById(holder.getScore2Id(), formatScore(rightIdx));
                Integer score0 = scores.get(leftIdx);
                Integer score1 = scores.get(rightIdx);

                // For example, scores [2, 5] without a flip: the left "2" gets the losing colour
                // and the right "5" stays white. A tie leaves both white.
                boolean losing = score0 < score1;
                Resources resources;
                int color0, color1;

                resources = getData().getApp().getResources();
                color0 = resources.getColor(ColorIds.white_ff);
                color1 = resources.getColor(ColorIds.white_ff);

                if(losing) {
                    color0 = resources.getColor(ColorIds.losing_team_text);
                } else {
                    if(score0 > score1) {
                        color1 = resources.getColor(ColorIds.losing_team_text);
                    }
                }
                holder.setTextColorById(holder.getScore1Id(), color0);
                holder.setTextColorById(holder.getScore2Id(), color1);
            }
        } catch(final Throwable tr) {
            getLogger().log(Level.SEVERE, "Cannot render scores: ", tr);
        }
    }

    /**
     * Hook for score text; by default it prints the raw integer at idx of getScores.
     */
    protected String formatScore(int idx) {
        return String.valueOf(getData().getScores().get(idx));
    }

    protected void resetScores(final BaseGameHolder holder) {
        holder.clearScoreViews();
    }

    protected void resetViewHolder(final BaseGameHolder holder) {
        // Hides the tournament label and restores team names that another bind may have hidden.
        holder.setTourneyVisible(false, "");
        holder.setScoreVisibility(true);
        holder.showTeamNames();
    }

    /**
     * Overrides the value computed at construction; it takes effect on the next bind.
     */
    public void setHighlightAllowed(boolean allowed) {
        this.highlightAllowed = allowed;
    }

    /** Sets the cell background and clock text and lets the team name fields wrap. */
    public void bindCell(GameCellHolder holder, View view, final GameData data) {
        // Works on the data passed in, not this renderer's gameData. A completed game gets the
        // status text and an upcoming one gets a short date-time; other statuses leave the clock
        // text as it was. Null view, holder or data each skip only their own part.
        try {
            if(null != view) {
                final Resources resources = view.getResources();
                if(null != resources) {
                    view.setBackgroundColor(resources.getColor(ColorIds.game_cell_bg));
                }
            }
            if(null != holder) {
                if(null != data) {
                    switch(data.getStatus()) {
                        case COMPLETED:
                            final String s = data.getStatusText();

                            holder.clock.setText(s);
                            break;
                        case UPCOMING:
                            final String s2;
                            s2 = data.formatDate(DateRequestType.SHORT_DATETIME, false);
                            holder.clock.setText(s2);
                            break;
                        default:
                            break;
                    }
                }
                // Both team-name views are switched to multi-line so long names wrap instead of
                // being cut.
                TextView text1 = holder.getTextView(holder.getTeam1NameId());
                if(null != text1) {
                    text1.setSingleLine(false);
                }
                text1 = holder.getTextView(holder.getTeam2NameId());
                if(null != text1) {
                    text1.setSingleLine(false);
                }
            }
        } catch(final Throwable tr) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", tr);
        }
    }

    /**
     * Builds away, versus word, home with single spaces, such as "BOS" + " " + word + " " + "NYY".
     */
    public String getGameTitle() {
        GameData data = getData();
        String team0, team1;

        team0 = data.getAwayTeamShortName();
        team1 = data.getHomeTeamShortName();
        return team0 + " " + data.getVersusWord() + " " + team1;
    }

    public GameData getData() {
        return gameData;
    }

    /**
     * Produces the same text as getGameTitle.
     */
    public String getGameSummary() {
        String team0, team1;

        team0 = getData().getAwayTeamShortName();
        team1 = getData().getHomeTeamShortName();
        return team0 + " " + gameData.getVersusWord() + " " + team1;
    }

    protected boolean shouldShowScores() {
        // The forced flag wins; otherwise the app-wide display-scores setting decides. This gates
        // both the score views and the dimming of team names.
        return isForced() ? true : getData().getApp().getDisplayScores();
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isForced() {
        return forced;
    }

    public BatchingImageLoader getState() {
        return state;
    }

    /**
     * Passing null restores the fallback to the activity's image loader.
     */
    public void setState(BatchingImageLoader state) {
        this.state = state;
    }
}
