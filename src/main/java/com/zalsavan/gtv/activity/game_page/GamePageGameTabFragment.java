/*
 * Builds and refreshes the game tab of the game page. onCreateView inflates the layout, caches its
 * views, puts click listeners on the team names and adds child fragments under the tags in FRAGS.
 * doRefresh runs on every onResume and does several things in turn: it fills the cell holder and
 * the gecPlot image, and adds or removes the highlight and friends children from the current game
 * data and app settings. It then refreshes each child found by tag, showing the watch area only
 * when the tv child is not empty. When key navigation is on, setNextFocuses links the up/down
 * focus ids of the non-feed children and retries until every one reports rendered.
 */
package com.zalsavan.gtv.activity.game_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.settings.WebViewFragment;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.GameActionClickListener;
import unnamed.BaseTabFragment;
import unnamed.FocusNavigable;
import unnamed.FocusRetryTask;
import unnamed.GameCellHolder;
import unnamed.LogLevelToggleListener;
import unnamed.LayoutResources;
import unnamed.ViewIds;

public class GamePageGameTabFragment extends AbstractGamePageFragment
{
    private View watch_layout;
    private TextView away_team_view;
    private TextView home_team_view;
    private View page;
    private ScrollView scroller;
    /**
     * Counts consecutive setNextFocuses passes in which some child was not yet rendered; reset to
     * zero on a full success and in onCreateView.
     */
    private int setNextFocusAttempts;

    // child fragments of the game tab, by fragment tag
    /*package*/ enum FRAGS
    {
        /**
         * Declaration order matters: doRefresh, hasFocus and requestFocus walk values() in this
         * order, and setNextFocuses links focus from tv downward through high, fantasy and
         * friends.
         */
        tv("tv"),
        high("high"),
        fantasy("fant"),
        friends("friends"),
        feed("game_feed")
        ;
        /**
         * Filters by tag rather than identity and keeps declaration order, so the feed child is
         * left out of the up/down focus chain.
         */
        static public List<FRAGS> getNonFeedFrags()
        {
            final List<FRAGS> frags = new ArrayList<FRAGS>();
            for (final FRAGS frag : FRAGS.values()) {
                if (!feed.tag.equals(frag.tag))
                    frags.add(frag);
            }
            return frags;
        }

        /*package*/ final String tag;

        private FRAGS(final String tag)
        {
            this.tag = tag;
        }
    }

    public GamePageGameTabFragment(int fragId, int viewId)
    {
        super(fragId, viewId);
    }

    /**
     * Android re-creates fragments after state restore through a public no-argument constructor,
     * so this one must stay.
     */
    public GamePageGameTabFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = null;
        try {
            layout = inflater.inflate(LayoutResources.game_page_fragment, container, false/*do NOT attach here*/);
            if (layout == null)
                return null;
            // The inflated root may itself be the ScrollView or may contain one with the scroller
            // id.
            if (layout instanceof ScrollView)
                scroller = (ScrollView)layout;
            else
                scroller = (ScrollView)layout.findViewById(ViewIds.scroller);
            page = layout.findViewById(ViewIds.game_details);
            game_layout = layout.findViewById(ViewIds.game_layout);
            game_layout.setClickable(false);
            game_layout.setFocusable(false);
            watch_layout = layout.findViewById(ViewIds.watch_lay);
            away_team_view = (TextView)layout.findViewById(ViewIds.team_name);
            home_team_view = (TextView)layout.findViewById(ViewIds.team2_name);
            // Needs the team views looked up just above; run earlier, both would still be null and
            // no listeners would be set.
            addEasterEggs();
            TextView teaser = (TextView)layout.findViewById(ViewIds.teaser);
            if (teaser != null) {
                // The teaser wraps over as many lines as needed with no ellipsis; its size is 18
                // dp here and 14 dp in the mobile subclass.
                teaser.setSingleLine(false);
                teaser.setEllipsize(null);
                teaser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTeaserTextSize());
            }
            // Must follow the lookup of page, because showHideOptionalFrags looks up the highlight
            // and friends containers inside it.
            addTabletFrags();
            GamePageActivity activity = getFragsActivity();
            if (activity != null) {
                View gecPlot = game_layout.findViewById(ViewIds.gec_plot);
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)gecPlot.getLayoutParams();
                if (margins != null)
                    margins.topMargin = activity.getApp().dpToPx(5);
                getLogger().info("1d gec plot vis/size:" + gecPlot.isShown() + "/" + gecPlot.getHeight());
            }
            setNextFocusAttempts = 0;
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return layout;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        doRefresh(false);
    }

    @Override
    public void doRefresh(boolean finishing)
    {
        {
            try {
                GamePageActivity activity = getFragsActivity();
                if (activity == null || activity.isDestroyed())
                    return;
                if (game_layout != null) {
                    // createHolder is called only while game_layout has no tag, so repeated
                    // refreshes reuse the holder set up on the first one.
                    if (game_layout.getTag() == null)
                        activity.createHolder(game_layout, true);
                    GameCellHolder holder = activity.createItemHolder(game_layout, activity.startLiveCountTask());
                    set1dGecPlotUrl(holder);
                }
                // Re-evaluated on every refresh so the highlight and friends children appear or
                // disappear as game data or settings change.
                showHideOptionalFrags();
                final FragmentManager fmgr = getChildFragmentManager();
                for (FRAGS tabFrag : FRAGS.values()) {
                    BaseTabFragment frag = (BaseTabFragment)fmgr.findFragmentByTag(tabFrag.tag);
                    if (frag != null) {
                        frag.doRefresh(finishing);
                        // The watch area is hidden when the tv child reports itself empty, so an
                        // empty tv section takes no space.
                        if (tabFrag == FRAGS.tv) {
                            if (((GamePageTvFragment)frag).isEmpty())
                                watch_layout.setVisibility(View.GONE);
                            else
                                watch_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs after the children refresh, as their first and last view ids can change
                // with the content they render.
                setNextFocuses(fmgr);
                // In TV mode, when the content is taller than the scroller, the scrollbar stays
                // visible instead of fading out.
                if (scroller != null && activity.getApp().isTvMode(activity)
                        && page.getHeight() > scroller.getHeight()) {
                    scroller.setScrollbarFadingEnabled(false);
                }
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem refreshing game tab: ", t);
            }
        }
    }

    /**
     * Returns ViewIds.list when there is no activity or key navigation is off, otherwise the first
     * view id of the top child. Example with only tv and high present: tv goes up to
     * waitForService(), high goes up to tv's last id, high goes down to Integer.MAX_VALUE, tv goes
     * down to high's first id, and the result is tv's first id.
     */
    public final int setNextFocuses(final FragmentManager fmgr)
    {
        int startId = ViewIds.list;
        final GamePageActivity activity = getFragsActivity();
        if (activity == null || !activity.getApp().usesKeyNavigation())
            return startId;
        final List<FRAGS> tabFrags = FRAGS.getNonFeedFrags();
        boolean gotFrags = true;
        final ArrayList<FocusNavigable> frags = new ArrayList<FocusNavigable>();
        for (final FRAGS tabFrag : tabFrags) {
            BaseTabFragment frag = (BaseTabFragment)fmgr.findFragmentByTag(tabFrag.tag);
            // The instanceof test also rejects null, so only found children that implement
            // FocusNavigable join the chain.
            if (frag != null && frag instanceof FocusNavigable)
                frags.add((FocusNavigable)frag);
        }
        FocusNavigable prevFrag = null;
        for (final FocusNavigable frag : frags) {
            if (prevFrag != null)
                frag.setNextFocusUpId(prevFrag.getLastViewId());
            else {
                frag.setNextFocusUpId(activity.waitForService());
                startId = frag.getFirstViewId();
            }
            // gotFrags stays true only if every child in the chain reports isRendered in both
            // passes.
            gotFrags = gotFrags && frag.isRendered();
            prevFrag = frag;
        }
        // The second pass walks the list bottom-up so each child can point down to the one below
        // it.
        Collections.reverse(frags);
        FocusNavigable nextFrag = null;
        for (final FocusNavigable frag : frags) {
            if (nextFrag != null)
                frag.setNextFocusDownId(nextFrag.getFirstViewId());
            else
                frag.setNextFocusDownId(Integer.MAX_VALUE);
            gotFrags = gotFrags && frag.isRendered();
            nextFrag = frag;
        }
        if (gotFrags)
            setNextFocusAttempts = 0;
        else {
            // Each failed pass posts a FocusRetryTask after 500 ms; from the 100th consecutive
            // failure on, it only logs a warning and posts nothing.
            ++setNextFocusAttempts;
            if (setNextFocusAttempts >= 100)
                getLogger().warning("cannot get setNextFocus after 100 attempts");
            else
                activity.getHandler().postDelayed(new FocusRetryTask(this), 500);
        }
        return startId;
    }

    /**
     * Clears the image and its tag for an upcoming game. Otherwise it loads the URL sized by the
     * app's image size, but only when that URL is non-empty and differs from the one stored in the
     * view's tag, so repeated refreshes do not reload the same image.
     */
    private void set1dGecPlotUrl(GameCellHolder holder)
    {
        GamePageActivity activity = getFragsActivity();
        if (activity == null)
            return;
        GameData game = activity.getGameDataValue();
        if (game == null || holder == null || holder.gecPlot == null)
            return;
        if (game.isUpcoming()) {
            holder.gecPlot.setTag(null);
            holder.gecPlot.setImageBitmap(null);
        } else {
            String gecPlotUrl = game.getGecPlotUrl(activity.getApp().getImageSize());
            if (gecPlotUrl != null && gecPlotUrl.length() != 0
                    && !gecPlotUrl.equals((String)holder.gecPlot.getTag())) {
                getLogger().info("setting url for gec plot: " + gecPlotUrl);
                holder.gecPlot.setImageUrl(gecPlotUrl, activity.getImageLoader());
                holder.gecPlot.setTag(gecPlotUrl);
            }
        }
    }

    protected int getTeaserTextSize()
    {
        return 18;
    }

    // hidden click handlers on the team names
    void addEasterEggs()
    {
        if (away_team_view != null) {
            away_team_view.setClickable(true);
            away_team_view.setOnClickListener(new GameActionClickListener(this));
        }
        // A missing away team view is skipped silently, while a missing home team view is logged
        // as severe.
        if (home_team_view == null)
            getLogger().severe("cannot find home team");
        else {
            home_team_view.setClickable(true);
            home_team_view.setOnClickListener(new LogLevelToggleListener(this));
        }
    }

    /**
     * Reuses a tv child already known by its tag, returns early if it is added, and otherwise adds
     * it into watch_lay. commitAllowingStateLoss does not throw after state is saved, but the
     * change may then be lost on restore.
     */
    protected void addTvFrag()
    {
        try {
            FragmentManager fmgr = getChildFragmentManager();
            Fragment frag = fmgr.findFragmentByTag(FRAGS.tv.tag);
            if (frag == null)
                frag = new GamePageTvFragment();
            if (frag.isAdded())
                return;
            FragmentTransaction trans = fmgr.beginTransaction();
            trans.add(ViewIds.watch_lay, frag, FRAGS.tv.tag);
            trans.commitAllowingStateLoss();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    /**
     * Shows the highlight container and adds a HighlightsFragment when none is found by tag, or
     * hides the container and removes an added child when highlights should not show; a null
     * layout or missing container makes this a no-op.
     */
    protected void addRemoveHighlightFrag(final View layout)
    {
        try {
            if (layout == null)
                return;

            final boolean showHighFrag = isShowHighlightFrag();
            final View high_lay = layout.findViewById(ViewIds.highlight_lay);
            if (high_lay == null)
                return;
            final FragmentManager fmgr = getChildFragmentManager();
            final Fragment frag = fmgr.findFragmentByTag(FRAGS.high.tag);
            if (showHighFrag) {
                high_lay.setVisibility(View.VISIBLE);
                if (frag == null) {
                    final HighlightsFragment highFrag = new HighlightsFragment();
                    final FragmentTransaction trans = fmgr.beginTransaction();
                    trans.add(ViewIds.highlight_lay, highFrag, FRAGS.high.tag);
                    trans.commitAllowingStateLoss();
                }
            } else {
                high_lay.setVisibility(View.GONE);
                if (frag != null && frag.isAdded()) { //just to be safe
                    final FragmentTransaction trans = fmgr.beginTransaction();
                    trans.remove(frag);
                    trans.commitAllowingStateLoss();
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    /**
     * True only when there is an activity, its game has highlights to watch, and the app has
     * highlights enabled.
     */
    private boolean isShowHighlightFrag()
    {
        boolean showHighFrag = false;
        GamePageActivity activity = getFragsActivity();
        if (activity != null) {
            GameData game = activity.getGameDataValue();
            if (game != null && game.hasHighlightsToWatch() && activity.getApp().isHighlightsEnabled())
                showHighFrag = true;
        }
        return showHighFrag;
    }

    protected void addRemoveFriendsFrag(final View layout)
    {
        try {
            if (layout == null)
                return;
            final boolean showFriendsFrag = isShowFriendsFrag();
            final View friends_lay = layout.findViewById(ViewIds.friends_lay);
            if (friends_lay == null)
                return;
            final FragmentManager fmgr = getChildFragmentManager();
            final WebViewFragment frag = (WebViewFragment)fmgr.findFragmentByTag(FRAGS.friends.tag);
            if (showFriendsFrag) {
                friends_lay.setVisibility(View.VISIBLE);
                if (frag == null) {
                    // The web child loads the friends URL and shows the failure text if loading
                    // fails; its right focus goes to ViewIds.list.
                    final WebViewFragment friendsFrag = new WebViewFragment(getFriendsUrl(), true);
                    friendsFrag.setFailureText("Friends checked into this game");
                    friendsFrag.setNextFocusRight(ViewIds.list);
                    final FragmentTransaction trans = fmgr.beginTransaction();
                    trans.add(ViewIds.friends_lay, friendsFrag, FRAGS.friends.tag);
                    trans.commitAllowingStateLoss();
                }
            } else {
                friends_lay.setVisibility(View.GONE);
                if (frag != null && frag.isAdded()) { //just to be safe
                    final FragmentTransaction trans = fmgr.beginTransaction();
                    trans.remove(frag);
                    trans.commitAllowingStateLoss();
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    /**
     * False when there is no activity, friends are disabled in the app, or there is no game data;
     * otherwise the game's hasFriendThuuzes decides.
     */
    private boolean isShowFriendsFrag()
    {
        boolean showFriendsFrag = false;
        GamePageActivity activity = getFragsActivity();
        if (activity != null && activity.getApp().isFriendsEnabled()) {
            GameData game = activity.getGameDataValue();
            if (game != null)
                showFriendsFrag = game.hasFriendThuuzes();
        }
        return showFriendsFrag;
    }

    /**
     * Produces ServerChoice.baseUrl + "app/2.3/game/" + gameId + "/friends/", then the activity's
     * query params, which are built from that prefix. In TV mode it also appends
     * "&page_padding=false". With no activity, only the bare path is returned.
     */
    private String getFriendsUrl()
    {
        final StringBuilder url = new StringBuilder(ServerChoice.baseUrl);
        url.append("app/").append("2.3/").append("game/").append(gameId).append("/friends/");
        AbstractActivity fragsActivity = getFragsActivity();
        if (fragsActivity != null) {
            url.append(fragsActivity.buildQueryParams(url.toString()));
            if (fragsActivity.getApp().isTvMode(fragsActivity))
                url.append("&page_padding=false");
        }
        return url.toString();
    }

    //override for mobile layout
    protected void addTabletFrags()
    {
        addTvFrag();
        showHideOptionalFrags();
    }

    /**
     * Both calls look inside page, so with a null page neither one changes anything.
     */
    private void showHideOptionalFrags()
    {
        addRemoveHighlightFrag(page);
        addRemoveFriendsFrag(page);
    }

    @Override
    public boolean hasFocus()
    {
        // True as soon as any child found by tag has focus, checked in FRAGS order.
        final FragmentManager fmgr = getChildFragmentManager();
        for (FRAGS tabFrag : FRAGS.values()) {
            BaseTabFragment frag = (BaseTabFragment)fmgr.findFragmentByTag(tabFrag.tag);
            if (frag != null && frag.hasFocus())
                return true;
        }
        return false;
    }

    @Override
    public boolean requestFocus()
    {
        final FragmentManager fmgr = getChildFragmentManager();
        boolean gotFocus = false;
        for (FRAGS tabFrag : FRAGS.values()) {
            BaseTabFragment frag = (BaseTabFragment)fmgr.findFragmentByTag(tabFrag.tag);
            // Every found child is asked for focus, but the result is the answer of the last found
            // child; for example, tv true then high false gives false.
            gotFocus = frag != null ? frag.requestFocus() : gotFocus;
        }
        return gotFocus;
    }
}
