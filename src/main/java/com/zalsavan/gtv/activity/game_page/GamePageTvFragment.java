/*
 * Builds the watch, listen and TV section of a game page: two button lists (tv_buttons and
 * buttons, held by the parent class) plus a WebView that shows a broadcast schedule. onResume
 * calls doRefresh, which calls refreshFrag. refreshFrag runs refreshFragBasic, which clears both
 * lists and calls one render method for each category the service reports. It then sets the list
 * visibility and header flags and notifies both adapters. Channel changes run through a
 * LoaderManager loader with id 1, and recordings through one with id 2; the first refresh
 * reattaches callbacks to either loader if it is still unfinished. The focus methods chain the
 * button rows so the D-pad can move through them on TV.
 */
package com.zalsavan.gtv.activity.game_page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.OnlineResource;
import com.zalsavan.gtv.data.OnlineResourceCategory;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;
import com.zalsavan.gtv.util.loader.StatefulLoader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import unnamed.ChannelChangeLoader;
import unnamed.ChangeChannelCallbacks;
import unnamed.ChannelChoiceBridge;
import unnamed.ChannelPickListener;
import unnamed.ColorIds;
import unnamed.ListKeyListener;
import unnamed.FocusRequestTask;
import unnamed.LayoutResources;
import unnamed.LoaderResult;
import unnamed.LoadingChromeClient;
import unnamed.MultiRecordItemClickListener;
import unnamed.RecordChannelLoader;
import unnamed.RecordClickHandler;
import unnamed.RecordLoaderCallbacks;
import unnamed.RecordViewHolder;
import unnamed.ScheduleClickListener;
import unnamed.StringResources;
import unnamed.TeamListHelper;
import unnamed.TvButtonAdapter;
import unnamed.TvDevice;
import unnamed.TvSubscription;
import unnamed.WatchRecord;
import unnamed.ViewIds;

/**
 * Reads and writes the button lists and the inherited helpers (putButton, putTvButton, removeAny,
 * getGame, getService) from the parent class; every render method appends to lists that
 * refreshFragBasic has just cleared.
 */
public class GamePageTvFragment extends AbstractTvFragment {
    /**
     * Root view inflated in onCreateView; it stays null until inflation succeeds, and the two
     * focus setters check for that before using it.
     */
    private View tv_frag_view;
    private ListView buttonListView;
    private ListView tvButtonListView;
    /**
     * button_adaptor wraps the buttons list and tv_button_adaptor wraps tv_buttons, so any change
     * to either list shows up only after notifyDataSetChanged.
     */
    private TvButtonAdapter button_adaptor;
    private TvButtonAdapter tv_button_adaptor;
    private TextView watchFrom;

    private ImageView dish_logo;
    public View webLay;
    private TextView webLayTitle;
    private WebView webView;
    public TextView webShowAllLink;
    /**
     * One listener shared by the show-all link; it holds this fragment so a click can reach
     * handleSeeAllTVSchedule.
     */
    public final View.OnClickListener seeAllBroadcastsClickListener = new ScheduleClickListener(this);

    /**
     * Last HTML passed to the WebView by setHtml, used to skip reloading identical listings;
     * onLocationChanged clears it so the next setHtml always reloads.
     */
    private String tv_listings_cache;

    /**
     * Guards refreshFrag against being entered again while a pass is running; the finally block
     * always resets it.
     */
    private boolean isRefreshing;
    /**
     * Becomes true after the first full refresh, so the loader reattach in
     * reinitializeLoaderIfNecessary runs once per fragment instance.
     */
    private boolean isRefreshed;
    /**
     * While false in TV mode, every refresh posts a delayed focus request.
     */
    public boolean hasFocused;
    /**
     * Subscription captured at setup; doRefresh compares it with the app's current location to
     * detect a change.
     */
    private TvSubscription location;


    /**
     * Created only when an activity is present; setHtml reads its page-loaded state to decide
     * whether to reload.
     */
    private ZalsavanWebViewClient webViewClient;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null container means there is no parent to attach to, so no view is built.
        if (container != null) {
            tv_frag_view = null;
            // Any failure below is logged, and whatever was inflated so far (possibly null) is
            // still returned.
            try {
                tv_frag_view = inflater.inflate(LayoutResources.game_page_tv_frag, container, false);
                if (tv_frag_view == null) {
                    return null;
                }
                // The cast requires a GamePageActivity host; a different host throws, and the
                // catch returns the inflated view without its components set up.
                GamePageActivity activity = (GamePageActivity) getActivity();
                if (activity == null) {
                    return null;
                }
                // Gives the root a fresh id from the activity, because the focus methods route
                // D-pad moves by view id.
                tv_frag_view.setId(activity.nextId());
                setupComponents(tv_frag_view, activity);
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "cannot handle: ", e);
            }
            return tv_frag_view;
        }
        return null;
    }


    /**
     * Both lists get their own key listener and send right-focus to ViewIds.list, so both columns
     * move focus the same way.
     */
    protected void setupComponents(View v, GamePageActivity activity) {
        watchFrom = (TextView) v.findViewById(ViewIds.start_watching);
        buttonListView = (ListView) v.findViewById(ViewIds.button_list);
        // The adapter is built over the inherited list object itself rather than a snapshot, which
        // is why later clear and put calls appear after a notify.
        button_adaptor = new TvButtonAdapter(this, activity, buttons);
        buttonListView.setAdapter(button_adaptor);
        buttonListView.setOnKeyListener(new ListKeyListener());
        buttonListView.setNextFocusRightId(ViewIds.list);
        tvButtonListView = (ListView) v.findViewById(ViewIds.tv_button_list);
        tv_button_adaptor = new TvButtonAdapter(this, activity, tv_buttons);
        tvButtonListView.setAdapter(tv_button_adaptor);
        tvButtonListView.setOnKeyListener(new ListKeyListener());
        tvButtonListView.setNextFocusRightId(ViewIds.list);
        setupScheduleWebview(v, activity);
        dish_logo = (ImageView) v.findViewById(ViewIds.dish_logo);

        // This baseline location is what doRefresh later compares against.
        if (activity != null) {
            location = activity.getApp().getLocations().getCurrentLocation();
        }
    }

    protected void setupScheduleWebview(View v, GamePageActivity activity) {
        webLay = v.findViewById(ViewIds.web_lay);
        webLayTitle = (TextView) v.findViewById(ViewIds.section_title);
        webShowAllLink = (TextView) v.findViewById(ViewIds.web_show_all_link);
        webShowAllLink.setOnClickListener(seeAllBroadcastsClickListener);
        webView = (WebView) v.findViewById(ViewIds.sched);

        if (activity != null) {
            // Without an activity no client is created, and setWebViewClient receives null.
            webViewClient = new ZalsavanWebViewClient(activity);
        }
        webView.setWebViewClient(webViewClient);
        LoadingChromeClient chromeClient = new LoadingChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every schedule load bypass the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // SDK_INT > 20 means API 21 or later, the first level where setMixedContentMode exists.
        if (Build.VERSION.SDK_INT > 20) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Database storage is turned on only when the activity's clearWebFormData returns true;
        // without an activity it stays off.
        boolean clearForms = false;
        if (activity != null) {
            clearForms = activity.clearWebFormData();
            webView.setBackgroundColor(activity.getResources().getColor(ColorIds.game_cell_bg));
            // The WebView is made focusable only in TV mode, so the D-pad can reach the schedule
            // there.
            if (activity.getApp().isTvMode()) {
                webView.setFocusable(true);
            }
        }
        webSettings.setDatabaseEnabled(clearForms);

    }


    @Override
    public void onResume() {
        // Each resume rebuilds the section.
        super.onResume();
        getLogger().info("refreshing from resume");
        doRefresh(false);
    }


    @Override
    public void doRefresh(boolean force) {
        // Rendering needs both the activity and the service, so the refresh stops if either is
        // missing.
        GamePageActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        IService svc = getService();
        if (svc == null) {
            return;
        }
        // On a location change, clearing the HTML cache first makes setHtml reload even if the new
        // schedule text equals the old one.
        if (!activity.getApp().getLocations().isCurrentLocation(location)) {
            location = activity.getApp().getLocations().getCurrentLocation();
            onLocationChanged();
        }
        refreshFrag();
    }


    private void refreshFrag() {
        // A refresh requested while one is running is dropped, not queued.
        if (isRefreshing) {
            return;
        }
        try {
            isRefreshing = true;

            // Rebuilds both button lists before any visibility is computed from their sizes.
            refreshFragBasic();
            tvButtonListView.setVisibility((tv_buttons.size() > 0) ? View.VISIBLE : View.GONE);
            buttonListView.setVisibility((buttons.size() > 0) ? View.VISIBLE : View.GONE);
            ButtonData prev = null;
            int i = 0;
            // Every TV button gets its flag set to false. Within buttons, the first entry gets
            // true, and each later one gets true only if its type differs from the previous entry
            // and isVisibleType is true. For types [A, A, B] with B visible-type, the flags are
            // true, false, true.
            for (ButtonData d : tv_buttons) {
                d.setVisible(false);
            }
            for (ButtonData d : buttons) {
                d.setVisible(i > 0 ? prev.getType() != d.getType() && d.isVisibleType() : true);
                prev = d;
                i++;
            }
            GamePageActivity activity = getFragsActivity();

            if (activity != null) {
                TeamListHelper.updateListLayout(activity, tvButtonListView);
                TeamListHelper.updateListLayout(activity, buttonListView);
            }
            // Both lists were changed above, so both adapters must be notified before the rows
            // redraw.
            button_adaptor.notifyDataSetChanged();
            tv_button_adaptor.notifyDataSetChanged();
            // Runs once: it reattaches callbacks to a channel-change or record loader left running
            // by an earlier fragment instance.
            if (!isRefreshed) {
                reinitializeLoaderIfNecessary();
                isRefreshed = true;
            }
            if (activity != null && activity.getApp().isTvMode()) {
                if (!hasFocused) {
                    // The focus request is posted 400 ms later, after the rows have laid out, and
                    // is posted again on each refresh until hasFocused is true.
                    activity.getHandler().postDelayed(new FocusRequestTask(this), 400);
                }
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            isRefreshing = false;
        }
    }


    /**
     * Without provider preferences, tv_buttons is emptied and only a SET_TV_PROVIDER button is
     * put. Otherwise the code picks the TV buttons and schedule mode from the live and filtered
     * broadcasts, the home-network check, channel-change support and TV mode.
     */
    public void renderWatchOnTv() {
        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }

            if (!hasProviderPrefs()) {
                tv_buttons.clear();
                putButton(ButtonData.BUTTON_TYPE.SET_TV_PROVIDER);
            } else {
                removeAny(ButtonData.BUTTON_TYPE.SET_TV_PROVIDER);
                boolean isLiveBroadcasts = false;
                boolean showBroadcastListings = false;
                boolean isDvrBroadcasts = false;
                boolean isComingUpBroadcasts = false;
                boolean isChannelChangeEnabled = false;
                boolean multipleNow = false;
                // Live broadcasts decide the LIVE_TV path; the broader filtered list decides the
                // DVR path and the schedule content.
                ArrayList<WatchRecord> live_broadcasts = getShowingNowBroadcastsFiltered();
                if (live_broadcasts.size() > 0) {
                    isLiveBroadcasts = true;
                }
                ArrayList<WatchRecord> broadcastsFiltered = getBroadcastsFiltered();
                if (broadcastsFiltered.size() != 0) {
                    isDvrBroadcasts = true;
                }
                GameData game = getGame();
                boolean broadcasts_exist = (isLiveBroadcasts || isDvrBroadcasts);
                boolean homeNetwork = canShowChannelChangeButtons();
                // DVR needs all three: the home network, channel change enabled, and a non-TV
                // device. In TV mode no DVR button is added.
                boolean isDvrEnabled = homeNetwork && activity.getApp().isChannelChangeEnabled() && !activity.getApp().isTvMode();
                // Example: live broadcasts on the home network on a phone with channel change on
                // give LIVE_TV and DVR buttons, show the logo, and set multipleNow when more than
                // one broadcast is live.
                if (isLiveBroadcasts) {
                    showBroadcastListings = !activity.getApp().isTvMode();
                    if (homeNetwork) {
                        putTvButton(ButtonData.BUTTON_TYPE.LIVE_TV);

                        if (isDvrEnabled) {
                            putTvButton(ButtonData.BUTTON_TYPE.DVR);
                        }
                        isChannelChangeEnabled = activity.getApp().isChannelChangeEnabled();
                        activity.setTabsRefreshFlag(false);
                        multipleNow = !activity.getApp().isTvMode() && live_broadcasts.size() > 1;
                    } else {
                        removeAny(ButtonData.BUTTON_TYPE.LIVE_TV);
                        removeAny(ButtonData.BUTTON_TYPE.DVR);
                    }
                } else {
                    removeAny(ButtonData.BUTTON_TYPE.LIVE_TV);
                    removeAny(ButtonData.BUTTON_TYPE.DVR);
                    // With no live broadcast, DVR is still offered for later broadcasts if DVR is
                    // enabled.
                    if (isDvrBroadcasts) {
                        showBroadcastListings = !activity.getApp().isTvMode();
                        if (isDvrEnabled) {
                            putTvButton(ButtonData.BUTTON_TYPE.DVR, false);
                            isChannelChangeEnabled = activity.getApp().isChannelChangeEnabled();
                            activity.setTabsRefreshFlag(false);
                        }
                    } else if (game != null && !game.isCompleted()) {
                        isComingUpBroadcasts = true;
                    }
                }
                // The TV_LISTINGS button appears only in TV mode, where the inline schedule is not
                // offered, and only when some broadcast exists.
                if (activity.getApp().isTvMode() && broadcasts_exist) {
                    putTvButton(ButtonData.BUTTON_TYPE.TV_LISTINGS);
                } else {
                    removeAny(ButtonData.BUTTON_TYPE.TV_LISTINGS);
                }


                webLayTitle.setText("Watch on TV");
                if (game != null && game.isCompleted()) {
                    webLayTitle.setText("Watch Replay on TV");
                }
                // handleSeeAllTVSchedule sets the tag to a non-null value, and the tag persists
                // across refreshes, so the full list stays expanded.
                boolean didtapSeeAll = (webShowAllLink.getTag() != null);
                // The section hides when the activity asks for a tab refresh, or when there is
                // nothing to show and show-all was never tapped.
                if (activity.isNeedsTabRefresh() || (!showBroadcastListings && !isComingUpBroadcasts && !didtapSeeAll)) {
                    webLay.setVisibility(View.GONE);
                } else {
                    webLay.setVisibility(View.VISIBLE);

                    webLayTitle.setVisibility(View.VISIBLE);
                    if (showBroadcastListings) {

                        // A limit of -1 asks for every row and 2 for a preview. With 5 broadcasts
                        // and no tap, 2 rows appear with the link visible; with 2 broadcasts the
                        // link hides.
                        int limit = didtapSeeAll ? -1 : 2;
                        String html = (game == null) ? "" : getGame().buildScheduleHtml(broadcastsFiltered, limit);
                        setHtml(html);
                        if (!didtapSeeAll && broadcastsFiltered.size() > 2) {
                            webShowAllLink.setVisibility(View.VISIBLE);
                        } else {
                            webShowAllLink.setVisibility(View.GONE);
                        }
                    }
                    // This cannot combine with the listings branch above: coming-up is set only
                    // when no broadcasts exist, and the listings flag only when some do.
                    if (isComingUpBroadcasts) {
                        webShowAllLink.setVisibility(View.GONE);
                        String html = (game == null) ? "" : game.buildNoInfoHtml(getService());
                        setHtml(html);
                    }
                }

                // With several live broadcasts on a phone, the schedule body is replaced by the
                // link alone. INVISIBLE keeps the title's space, unlike GONE.
                if (multipleNow && !didtapSeeAll) {
                    webLay.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                    webLayTitle.setVisibility(View.INVISIBLE);
                    webShowAllLink.setVisibility(View.VISIBLE);
                }

                // The logo shows only when a live or DVR branch above found channel change
                // enabled.
                dish_logo.setVisibility(isChannelChangeEnabled ? View.VISIBLE : View.GONE);
                if (tv_buttons.size() == 0) {
                    tvButtonListView.setVisibility(View.GONE);
                } else {
                    tvButtonListView.setVisibility(View.VISIBLE);
                }

            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }


    /**
     * Null HTML leaves the WebView as it is.
     */
    private void setHtml(String html) {
        if (html == null) {
            return;
        }
        // The page reloads only when nothing has finished loading yet or the text differs from the
        // cache, so identical listings are not reloaded on every refresh.
        boolean isPageReloaded = (!webViewClient.isPageLoaded() || !html.equals(tv_listings_cache));
        if (isPageReloaded) {
            webView.setVisibility(View.VISIBLE);
            // With a null base URL the page has no origin for relative links; the HTML is loaded
            // as UTF-8 text.
            webView.loadDataWithBaseURL(null,html, "text/html","utf-8",null);
            tv_listings_cache = html;
            webView.requestLayout();
        }

    }

    /**
     * Adds a player button when provider preferences exist and the activity has the player. It
     * also adds one ONLINE_RESOURCE button per watch-online resource when streaming is enabled and
     * the game is not blacked out.
     */
    public void renderWatchOnline() {
        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }

            if (hasProviderPrefs() && activity.hasSlingPlayer()) {
                boolean showSling = false;
                // The live check first looks for a LIVE_TV button, which exists only if
                // renderWatchOnTv ran earlier in this pass; otherwise it recomputes the live
                // broadcasts, so the result does not depend on category order.
                for (ButtonData d : tv_buttons) {
                    if (ButtonData.BUTTON_TYPE.LIVE_TV == d.getType()) {
                        showSling = true;
                        break;
                    }
                }
                if (!showSling) {
                    showSling = getShowingNowBroadcastsFiltered().size() > 0;
                }
                if (showSling) {
                    putButton(ButtonData.BUTTON_TYPE.SLING);
                }
            }
            if (activity.getApp().isStreamingEnabled() && !activity.getApp().isBlackedOut()) {
                GameData game = getGame();
                if (game == null) {
                    // A missing game stops only the resource part; the player button may already
                    // have been put.
                    return;
                }
                List<OnlineResource> resources = game.getOnlineResourcesByType(activity.getApp(), OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_ONLINE);
                for (OnlineResource r : resources) {
                    putButton(ButtonData.BUTTON_TYPE.ONLINE_RESOURCE, r);
                }
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Appends one button per highlights resource of the current game; this is skipped when there
     * is no activity or no game.
     */
    public void renderWatchHighlightsOnlineButtons() {
        try {
            AbstractActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            GameData game = getGame();
            if (game == null) {
                return;
            }
            List<OnlineResource> resources = game.getOnlineResourcesByType(activity.getApp(), OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_HIGHLIGHTS);
            for (OnlineResource r : resources) {
                putButton(ButtonData.BUTTON_TYPE.ONLINE_RESOURCE, r);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Appends one button per listen resource of the current game, in the order the game returns
     * them.
     */
    public void renderListenOnline() {
        try {
            AbstractActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            GameData game = getGame();
            if (game == null) {
                return;
            }
            List<OnlineResource> resources = game.getOnlineResourcesByType(activity.getApp(), OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.LISTEN);
            for (OnlineResource r : resources) {
                putButton(ButtonData.BUTTON_TYPE.ONLINE_RESOURCE, r);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Appends one button per game-tracker resource of the current game.
     */
    public void renderGameTracker() {
        try {
            AbstractActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            GameData game = getGame();
            if (game == null) {
                return;
            }
            List<OnlineResource> resources = game.getOnlineResourcesByType(activity.getApp(), OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.GAME_TRACKER);
            for (OnlineResource r : resources) {
                putButton(ButtonData.BUTTON_TYPE.ONLINE_RESOURCE, r);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Empty means all four parts show nothing: no buttons in either list, and both the watch-from
     * text and the schedule are GONE.
     */
    public boolean isEmpty() {
        return buttons.size() == 0 && tv_buttons.size() == 0
                && watchFrom.getVisibility() == View.GONE && webView.getVisibility() == View.GONE;
    }

    /**
     * Starts a recording through the current subscription's device using loader id 2.
     */
    public final void handleRecord(WatchRecord program, View v) {
        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            String sourceCallsign = program.getCallsign();
            // Only the first channel of a comma list is used: "205, 1205" gives "205".
            String channel = program.getChannels().split(",")[0].trim();
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifiManager.getConnectionInfo();
            // A null connection info is treated as no Wi-Fi, and the user gets a message instead
            // of a request.
            if (connection == null) {
                activity.showMessage("Wifi Disconnected", "Please connect to wifi and try again");
                return;
            }
            // The callsign is cut at its first space, so "WXYZ HD" becomes "WXYZ"; here that value
            // is only logged.
            String callsignFormatted = sourceCallsign.contains(" ") ? sourceCallsign.substring(0, sourceCallsign.indexOf(" ")) : sourceCallsign;
            TvSubscription subscription = activity.getApp().getLocations().getCurrentLocation();
            if (subscription == null) {
                activity.showMessage("TV Info Unknown", "Please set TV provider and try again");
                return;
            }
            TvDevice device = subscription.getDevice();
            if (device == null) {
                activity.showMessage("No Device Associated", "Please edit your TV Info and add a device");
                return;
            }
            getLogger().info("attempting recording of: " + callsignFormatted + " : " + channel);
            // initLoader reuses an existing loader with the same id, so destroying it first makes
            // this request start fresh with these callbacks.
            activity.getSupportLoaderManager().destroyLoader(2);
            ListView listView = tvButtonListView;
            // The clicked row must belong to tvButtonListView; its position gives the ButtonData
            // handed to the callbacks.
            int position = listView.getPositionForView(v);
            ButtonData button = (ButtonData) listView.getItemAtPosition(position);

            RecordLoaderCallbacks callbacks = new RecordLoaderCallbacks(this, device, program, v, button);
            activity.getSupportLoaderManager().initLoader(2, null, callbacks);
            GameData game = getGame();
            if (game != null) {
                activity.getApp().trackEvent("record", String.valueOf(game.getId()), subscription.getCtvType(), 0l);

            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }



    @Override
    public GamePageActivity getFragsActivity() {
         return (GamePageActivity) getActivity();
    }


    public final void handleSeeAllTVSchedule(View row) {
        // Any non-null tag marks show-all as tapped for later renderWatchOnTv passes.
        webShowAllLink.setTag("");
        row.setVisibility(View.INVISIBLE);
        /* Reformatting webview to show all Upcoming Tv Listings */
        GameData game = getGame();
        // Loads the full schedule directly, bypassing setHtml. The cache still holds the preview,
        // so the next setHtml with the full list reloads once and then caches it.
        String html = game != null ? getGame().buildScheduleHtml(getBroadcastsFiltered(),-1) : "";
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        webView.reload();
        webLay.setVisibility(View.VISIBLE);
        webShowAllLink.setVisibility(View.GONE);
        webView.requestLayout();
        webLay.requestLayout();
        AbstractActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        if (game != null) {
            activity.getApp().trackEvent("miscellaneous", "see_all_broadcasts", String.valueOf(game.getId()), 0l);
        }
        // The refresh re-renders with the tag set, which keeps the full list and hides the link.
        refreshFrag();
    }

    public final void handleWatchNow(ArrayList<WatchRecord> live_broadcasts, View v) {
        if (live_broadcasts == null) {
            getLogger().severe("onClickListener cannot get live_broadcasts.");
            return;
        }
        try {
            // More than one broadcast opens a chooser, none removes the LIVE_TV button, and
            // exactly one tunes at once.
            if (live_broadcasts.size() > 1) {
             handleMultipleWatchNow(live_broadcasts, new ChannelChoiceBridge(this));
            } else if (live_broadcasts.size() == 0) {
                getLogger().severe("called live button w/ NO broadcasts; hiding button");
                removeAny(ButtonData.BUTTON_TYPE.LIVE_TV);
            } else {
                WatchRecord program = (WatchRecord) live_broadcasts.get(0);
                handleChangeChannel(program, v);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Shows a cancelable chooser whose rows read "channels - callsign" in list order;
     * ChannelPickListener receives the list, the bridge and the dialog to act on the picked row.
     */
    public final void handleMultipleWatchNow(ArrayList<WatchRecord> list, RecordClickHandler bridge) {

        AbstractActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        try {
            String[] listings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                WatchRecord value = list.get(i);
                listings[i] = value.getChannels() + " - " + value.getCallsign();
            }

            Builder builder = new Builder(activity);
            builder.setTitle(activity.getResources().getString(StringResources.select_channel));
            ListAdapter adapter = new ArrayAdapter<>(activity, LayoutResources.simple_list_item, ViewIds.text, listings);
            builder.setAdapter(adapter, null);
            AlertDialog alertdialog = builder.create();
            alertdialog.setCancelable(true);
            ListView listView = alertdialog.getListView();
            listView.setOnItemClickListener(new ChannelPickListener(this, list, bridge, alertdialog));
            // Registered with the activity before show; show is skipped if the activity has
            // already been destroyed.
            activity.setDialog(alertdialog);
            if (!activity.isDestroyed()) alertdialog.show();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ", e);
        }
    }

    /**
     * Shows a cancelable chooser of broadcasts to record; MultiRecordItemClickListener handles the
     * choice.
     */
    public final void handleMultipleRecord(ArrayList<WatchRecord> list) {

        AbstractActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        try {
            String[] listings = new String[list.size()];
            // Uses the default locale and time zone. A start of Saturday 7:30 PM formats as "Sat,
            // 7:30 PM", passes through shortenAmPm, and becomes "...: callsign (channels)".
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, h:mm a");
            for (int i = 0; i < list.size(); i++) {
                WatchRecord broadcast = (WatchRecord) list.get(i);
                listings[i] = GameData.shortenAmPm(sdf.format(broadcast.getStart())) + ": " + broadcast.getCallsign() + " (" + broadcast.getChannels() + ")";
            }

            Builder builder = new Builder(activity);
            builder.setTitle(activity.getResources().getString(StringResources.select_channel));
            ListAdapter adapter = new ArrayAdapter<>(activity, LayoutResources.simple_list_item, ViewIds.text, listings);
            builder.setAdapter(adapter, null);
            AlertDialog alertdialog = builder.create();
            alertdialog.setCancelable(true);
            ListView listView = alertdialog.getListView();
            listView.setOnItemClickListener(new MultiRecordItemClickListener(this, list, alertdialog));
            activity.setDialog(alertdialog);
            if (!activity.isDestroyed()) alertdialog.show();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle: ", e);
        }
    }

    /**
     * Has two exclusive paths. With local tuning enabled, a tuning URI is launched as a VIEW
     * intent, but only in TV mode. Otherwise the subscription's device is tuned through loader id
     * 1.
     */
    public final void handleChangeChannel(WatchRecord program, View v) {

        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            String sourceCallsign = program.getCallsign();
            String channel = program.getChannels();
            if (activity.getApp().isLocalTuningEnabled()) {
                String callsignFormatted = sourceCallsign.contains(" ") ? sourceCallsign.substring(0, sourceCallsign.indexOf(" ")) : sourceCallsign;
                // The full channel string is passed here; the lookups below handle the comma list
                // themselves.
                String uri = getTuningUri(callsignFormatted, program, channel, activity.getApp().getLocations().getCurrentLocation());
                if (activity.getApp().isTvMode() && uri != null && uri.length() > 0) {
                    getLogger().info("attempting channel change to: " + callsignFormatted + " : " + uri);
                    Intent launchNextActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(launchNextActivityIntent);
                    String[] sportAndLeague = getGame().getSportAndLeague();
                    // The analytics key gets a "sport/league/" prefix when available, so football
                    // and nfl with WXYZ give "football/nfl/WXYZ".
                    String key = sportAndLeague != null ? sportAndLeague[0] + "/" + sportAndLeague[1] + "/" : "";
                    activity.getApp().trackEvent("watch", "channel", key + callsignFormatted, getGame().getId());
                } else {
                    // Reached when not in TV mode or when no usable URI was found; the method then
                    // returns without trying the device path.
                    activity.showMessage("Failed to Change", "Changing to " + callsignFormatted + " (" + channel + ") failed. Please try manually.");
                }
                return;
            }
            // Tune through the device registered with the TV subscription
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifiManager.getConnectionInfo();
            if (connection == null) {
                activity.showMessage("Wifi Disconnected", "Please connect to wifi and try again");
                return;
            }
            String callsignFormatted = sourceCallsign.contains(" ") ? sourceCallsign.substring(0, sourceCallsign.indexOf(" ")) : sourceCallsign;
            TvSubscription subscription = activity.getApp().getLocations().getCurrentLocation();
            if (subscription == null) {
                activity.showMessage("TV Info Unknown", "Please set TV provider and try again");
                return;
            }
            TvDevice device = subscription.getDevice();
            if (device == null) {
                activity.showMessage("No Device Associated", "Please edit your TV Info and add a device");
                return;
            }
            // The device path uses only the first channel number, trimmed.
            channel = channel.split(",")[0].trim();
            getLogger().info("attempting channel change to: " + callsignFormatted + " : " + channel);
            // Destroying before init gives a new loader bound to these callbacks instead of
            // reusing a finished one.
            activity.getSupportLoaderManager().destroyLoader(1);
            ChangeChannelCallbacks client = new ChangeChannelCallbacks(this, device, channel, v);
            activity.getSupportLoaderManager().initLoader(1, null, client);
            GameData game = getGame();
            if (game != null) {
                activity.getApp().trackEvent("channel", String.valueOf(game.getId()), subscription.getCtvType(), 0l);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }


    /**
     * Channel-change and record loaders are checked separately because each uses its own id and
     * button type.
     */
    private void reinitializeLoaderIfNecessary() {
        checkChannelChangeLoader();
        checkRecordLoader();
    }

    /**
     * If loader 1 is still unfinished, binds new callbacks to it, using the row of the LIVE_TV
     * entry as the view to update.
     */
    private void checkChannelChangeLoader() {
        AbstractActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        ChannelChangeLoader loader = (ChannelChangeLoader) activity.getSupportLoaderManager().<LoaderResult<String, Throwable>>getLoader(1);
        if (loader == null || loader.getState() == StatefulLoader.State.Finished) {
            return;
        }
        // Reattach callbacks to a channel change still running from before
        String channel = loader.getChannel();

        View v = null;
        int i = 0;
        // The LIVE_TV entry's index in tv_buttons is used as the child index in the list view.
        for (ButtonData d : tv_buttons) {
            if (d.getType() == ButtonData.BUTTON_TYPE.LIVE_TV) {
                v = tvButtonListView.getChildAt(i);
                break;
            }
            i++;
        }
        if (v == null) {
            return;
        }
        ChangeChannelCallbacks client = new ChangeChannelCallbacks(this, loader.getRequest(), channel, v);
        if (loader.getState() == StatefulLoader.State.Finished) {
            return;
        }
        // Because a loader with id 1 already exists, initLoader attaches the new callbacks without
        // restarting it. If the loader is still loading, beginLoading restores the busy state in
        // the UI.
        activity.getSupportLoaderManager().initLoader(1, null, client);
        switch (loader.getState()) {
            case Loading:
                client.beginLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Does the same for record loader 2 with the DVR row. The entry is kept only when its row view
     * exists, so no callbacks are made without a view.
     */
    private void checkRecordLoader() {
        GamePageActivity activity = getFragsActivity();
        if (activity == null) {
            return;
        }
        RecordChannelLoader loader = (RecordChannelLoader) activity.getSupportLoaderManager().<LoaderResult<String, Throwable>>getLoader(2);
        if (loader == null || loader.getState() == StatefulLoader.State.Finished) {
            return;
        }
        View v = null;
        int i = 0;
        ButtonData d = null;
        for (ButtonData entry : tv_buttons) {
            if (entry.getType() == ButtonData.BUTTON_TYPE.DVR) {
                v = tvButtonListView.getChildAt(i);
                if (v != null) {
                    d = entry;
                }
                break;
            }
            i++;
        }
        if (d == null) {
            return;
        }
        WatchRecord program = loader.getProgram();

        RecordLoaderCallbacks callbacks = new RecordLoaderCallbacks(this, loader.getSettings(), program, v, d);
        if (loader.getState() == StatefulLoader.State.Finished) {
            return;
        }
        activity.getSupportLoaderManager().initLoader(2, null, callbacks);
        switch (loader.getState()) {
            case Loading:
                // A record still in progress locks the UI again, just as the original callbacks
                // did.
                callbacks.lockUi();
                break;
            default:
                break;
        }
    }

    /**
     * The local-bar button is put only for games not yet completed, and never in TV mode.
     */
    public void renderWatchNearby() {
        GameData game = getGame();
        if (game != null && !game.isCompleted()) {
            GamePageActivity activity = getFragsActivity();
            if (activity == null || !activity.getApp().isTvMode()) {
                putButton(ButtonData.BUTTON_TYPE.FIND_LOCAL_BAR);
            }
        }
    }

    protected void renderWatchFromTime() {
        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return;
            }
            GameData game = getGame();
            String watchFromText = "";
            if (game != null) {
                watchFromText = getGame().getWatchFrom();
            }
            // && binds tighter than ||. The text shows only when the game is completed and the
            // text is non-empty; a null game gives "" and stays hidden.
            if (game != null && !game.isCompleted() || watchFromText.length() == 0) {
                watchFrom.setVisibility(View.GONE);
            } else {
                watchFrom.setVisibility(View.VISIBLE);
                watchFrom.setText(watchFromText);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    /**
     * Channel-change buttons depend only on the activity's home-network check; no activity or any
     * exception gives false.
     */
    protected boolean canShowChannelChangeButtons() {
        try {
            GamePageActivity activity = getFragsActivity();
            if (activity == null) {
                return false;
            }
            boolean homeNetwork = activity.isOnHomeNetwork();
            return homeNetwork;
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return false;
    }

    public void onLocationChanged() {
        tv_listings_cache = null;
    }

    /**
     * Clears both lists, sets the watch-from text, then renders each service category in service
     * order. The nearby button is put last, so it ends the list.
     */
    protected void refreshFragBasic() {
        try {
            GamePageActivity activity = getFragsActivity();
            IService svc = getService();

            if (activity != null && svc != null) {
                GameData game = getGame();
                if (game == null) {
                    return;
                }
                clearButtons();
                renderWatchFromTime();
                for (OnlineResourceCategory c : svc.getCategories()) {
                    // WATCH_ON_TV falls through into an empty default, and unlisted categories
                    // render nothing.
                    switch (OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.fromType(c.getId())) {
                        case WATCH_ONLINE:
                            renderWatchOnline();
                            break;
                        case WATCH_HIGHLIGHTS:
                            // Highlights are skipped when the app says this activity already
                            // handles them.
                            if (!activity.getApp().isHandledByActivity((Activity) activity)) {
                                renderWatchHighlightsOnlineButtons();
                            }
                            break;
                        case LISTEN:
                            renderListenOnline();
                            break;
                        case GAME_TRACKER:
                            renderGameTracker();
                            break;
                        case WATCH_ON_TV:
                            renderWatchOnTv();
                        default:
                    }
                }
                renderWatchNearby();
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem refreshing track frag: ", e);
        }
    }


    /**
     * Chains D-pad down through the rows. The buttons rows are wired bottom-up: the bottom row
     * leads to id, and the returned top-row id becomes the target of the last tv_buttons row. Down
     * therefore runs through tv_buttons, then buttons, then out to id.
     */
    @Override
    public void setNextFocusDownId(int id) {
        try {
            if (tv_frag_view == null) {
                getLogger().severe("cannot set focus id because of null view");
                return;
            }
            tv_frag_view.setNextFocusDownId(id);
            setNextFocusDownWithinListItems(setNextFocusDownWithinListItems(id, buttons, buttonListView), tv_buttons, tvButtonListView);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }


    /**
     * Mirrors setNextFocusDownId: the top tv_buttons row points up to id, and the bottom
     * tv_buttons row's id becomes the up target of the first buttons row.
     */
    @Override
    public void setNextFocusUpId(int id) {
        try {
            if (tv_frag_view == null) {
                getLogger().severe("cannot set focus id because of null view");
                return;
            }
            tv_frag_view.setNextFocusUpId(id);
            setNextFocusUpWithinListItems(setNextFocusUpWithinListItems(id, tv_buttons, tvButtonListView), buttons, buttonListView);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }


    /**
     * Each row's divider gets as its up target the row above it; the first row gets id. It returns
     * the last row's id, or id unchanged when no row views exist, so an empty list links the next
     * list straight through.
     */
    private Integer setNextFocusUpWithinListItems(int id, List<ButtonData> buttons, ListView listView) {
        try {
            boolean set = false;
            List<View> list = new ArrayList<>();
            int i = 0;
            for (ButtonData d : buttons) {
                View tmp = listView.getChildAt(i);
                if (tmp != null) {
                    list.add(tmp);
                }
                i++;
            }

            View last = null;
            int j = 0;
            // The count j is only incremented and plays no part in the wiring.
            for (View v : list) {
                RecordViewHolder holder = (RecordViewHolder) v.getTag();
                if (last == null) {
                    holder.dividerView.setNextFocusUpId(id);
                    set = true;
                } else {
                    int lastId = last.getId();
                    holder.dividerView.setNextFocusUpId(lastId);
                }
                last = v;
                j++;
            }
            return set && last != null ? last.getId() : id;
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return id;
    }

    /**
     * Like the up version, but the rows are reversed first, so the bottom row points down to id
     * and each row points to the one below. It returns the top row's id.
     */
    private Integer setNextFocusDownWithinListItems(int id, List<ButtonData> buttons, ListView listView) {
        try {
            boolean set = false;
            List<View> list = new ArrayList<>();
            int i = 0;
            for (ButtonData d : buttons) {
                View tmp = listView.getChildAt(i);
                if (tmp != null) {
                    list.add(tmp);
                }
                i++;
            }
            // Reversing makes "last" mean the row below during the loop.
            Collections.reverse(list);

            View last = null;
            int j = 0;
            for (View v : list) {
                RecordViewHolder holder = (RecordViewHolder) v.getTag();
                if (last == null) {
                    holder.dividerView.setNextFocusDownId(id);
                    set = true;
                } else {
                    int lastId = last.getId();
                    holder.dividerView.setNextFocusDownId(lastId);
                }
                last = v;
                j++;
            }
            return set && last != null ? last.getId() : id;
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return id;
    }


    /**
     * Follows the focus order: the first tv_buttons row's divider, else the first buttons row's
     * divider, else -1 when no row view exists.
     */
    @Override
    public int getFirstViewId() {
        int id = -1;
        if (tv_buttons.size() > 0) {
            View child = tvButtonListView.getChildAt(0);
            if (child != null) {
                RecordViewHolder holder = (RecordViewHolder) child.getTag();
                id = holder.dividerView.getId();
            }
        } else if (buttons.size() > 0) {
            View child = buttonListView.getChildAt(0);
            if (child != null) {
                RecordViewHolder holder = (RecordViewHolder) child.getTag();
                id = holder.dividerView.getId();
            }
        }
        return id;
    }

    /**
     * Mirrors getFirstViewId from the other end: the buttons list is preferred, using the child at
     * its last visible position, and -1 means none.
     */
    @Override
    public int getLastViewId() {
        int id = -1;
       if (buttons.size() > 0) {
           View child = buttonListView.getChildAt(buttonListView.getLastVisiblePosition());
            if (child != null) {
                RecordViewHolder holder = (RecordViewHolder) child.getTag();
                id = holder.dividerView.getId();
            }
        } else if (tv_buttons.size() > 0) {
            View child = tvButtonListView.getChildAt(tvButtonListView.getLastVisiblePosition());
            if (child != null) {
                RecordViewHolder holder = (RecordViewHolder) child.getTag();
                id = holder.dividerView.getId();
            }
        }
        return id;
    }



    /**
     * Returns null with no activity or subscription. Channel lookup comes first; a program URI is
     * built only under the condition noted below.
     */
    private String getTuningUri(String callsign, WatchRecord program, String channel, TvSubscription subscription) {
        if (getFragsActivity() == null || subscription == null) {
            return null;
        }
        String uri = null;
        try {
            if (callsign.contains(" ")) {
                callsign = callsign.substring(0, callsign.indexOf(" "));
            }
            uri = getChannelApiUri(callsign, channel, program != null ? program.getCallsignAlternates() : null);
            IService svc = getService();
            // The program URI is only built when no channel matched and the channel list is
            // empty, or when there is no service.
            if (uri == null && (svc == null || svc.getSessionInfo().isEmpty())) {
                uri = createProgramApiUri(program, callsign, channel, subscription.getProviderId());
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return uri;
    }

    /**
     * Lookups stop at the first hit: the channel number, then the canonical name, then each
     * alternate in order until one returns a non-empty URL. If every alternate misses, the result
     * is the last alternate's lookup, which may be null or empty.
     */
    private String getChannelApiUri(String canonical, String channel, List<String> alt) {
        if (getFragsActivity() == null) {
            return null;
        }
        IService svc = getService();
        if (svc == null) {
            return null;
        }
        String uri = null;
        uri = svc.getSessionInfo().getUrlByNumber(channel);
        if (uri == null) {
            uri = svc.getSessionInfo().getUrlByName(canonical);
        }
        StringBuilder tried = new StringBuilder();
        if (uri == null && alt != null && alt.size() > 0) {
            for (String callsign : alt) {
                uri = svc.getSessionInfo().getUrlByName(callsign);
                if (tried.length() > 0) tried.append(",");
                tried.append(callsign);
                if (uri != null && uri.length() > 0) {
                    break;
                }
            }
        }
        return uri;
    }

    /**
     * Builds a program URI with times in epoch seconds; the title is URL-encoded as UTF-8 and the
     * other values are appended as they are.
     */
    private String createProgramApiUri(WatchRecord program, String callsign, String channel, String providerId) {
        String uri = null;
        try {
            String title = getGame().getGameTitle();
            StringBuilder sb = new StringBuilder();
            sb.append("tv://program?eventName=").append(URLEncoder.encode(title, "UTF-8")).append("&programId=bar").append("&tid=x");
            long startTime = program.getStart().getTime() / 1000;
            // Duration is in minutes: a start of 1,000,000 s with 180 minutes gives an end of
            // 1,010,800 s.
            long endTime = startTime + (program.getDurationMin() * 60);
            sb.append("&startTime=").append(startTime).append("&endTime=");
            // For a game still in progress whose listed slot has already ended, the end moves to
            // now plus 600 seconds.
            if (getGame().isInProgress()) {
                Date progEnd = new Date(endTime * 1000);
                Date now = new Date();
                if (now.after(progEnd)) {
                    endTime = (now.getTime() / 1000) + 600;
                }
            }
            sb.append(endTime);
            // Only the first comma entry is used; "0" remains only when split yields nothing, as
            // for a string made only of commas.
            String[] channels = channel.split(",");
            channel = channels.length > 0 ? channels[0] : "0";
            sb.append("&channel=").append(callsign);
            sb.append("&channelNumber=").append(channel);
            sb.append("&lineupId=").append(providerId);
            uri = sb.toString();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return uri;
    }


    /**
     * With buttons present, the section counts as rendered only when each list view has exactly as
     * many child rows as its list. With no buttons, it depends on the activity existing and
     * reporting the page visible.
     */
    @Override
    public boolean isRendered() {
        boolean hasButtons = buttons.size() > 0 || tv_buttons.size() > 0;
        boolean allRendered = hasButtons ? buttons.size() == buttonListView.getChildCount() && tv_buttons.size() == tvButtonListView.getChildCount() : false;
        if (hasButtons) {
            return allRendered;
        }
        GamePageActivity activity = getFragsActivity();
        return activity == null || !activity.isPageVisible() ? false : true;
    }


    @Override
    public boolean requestFocus() {
        boolean rslt = false;
        // Returns false when focus is already inside either list, so the delayed focus task does
        // not move it.
        if (hasFocus()) {
            return false;
        }
        try {
            // The first tv_buttons row is preferred, then the first buttons row; true means a
            // focus request was issued.
            if (tv_buttons.size() > 0 && tvButtonListView.getChildCount() > 0) {
                View view = tvButtonListView.getChildAt(0);
                if (view != null) {
                    getLogger().info("requesting focus for: " + tv_buttons.get(0));
                    view.requestFocus();
                    rslt = true;
                }
            } else if (buttons.size() > 0 && buttonListView.getChildCount() > 0) {
                View view = buttonListView.getChildAt(0);
                if (view != null) {
                    getLogger().info("requesting focus for: " + buttons.get(0));
                    view.requestFocus();
                    rslt = true;
                }
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return rslt;
    }


    @Override
    public boolean hasFocus() {
        boolean result = false;
        try {
            // Focus anywhere in either list counts; a failure reports no focus.
            result = tvButtonListView.hasFocus() || buttonListView.hasFocus();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }


}
