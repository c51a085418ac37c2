/*
 * Shows one game's page as a pager of tabs whose set depends on the screen layout, the game's
 * status and the online resources attached to the game. The game id comes from the intent, saved
 * state or the app's last game. The data comes from saved JSON or from the service, and
 * GameFetchTask fetches it again on each refresh. The shared fields gameId, gameData, tabs,
 * initialTab and refreshTask tie this together: refresh starts at most one fetch, onContentReady
 * fills gameData, and refreshTabs rebuilds the tabs and selects any pending tab by name. The class
 * also answers home-network, channel and player-app questions for its fragments, and supplies the
 * URL each tab loads.
 */
package com.zalsavan.gtv.activity.game_page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.GameData.GAME_STATUS;
import com.zalsavan.gtv.data.OnlineResource;
import com.zalsavan.gtv.data.OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;
import com.zalsavan.gtv.util.ServerChoice;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.BatchingImageLoader;
import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ViewIdResources;
import unnamed.StringResources;
import unnamed.TabSelectListener;
import unnamed.WebViewRefreshTask;
import unnamed.GameFetchTask;
import unnamed.TabPagerAdapter;
import unnamed.FragmentNameHolder;
import unnamed.TabEntry;
import unnamed.TabFragment;
import unnamed.GameCellHolder;
import unnamed.GameCellRenderer;
import unnamed.GameListAdapter;
import unnamed.WatchRecord;
import unnamed.TvSubscription;
import unnamed.LruBitmapCache;
import unnamed.ChannelList;

public class GamePageActivity extends AbstractActivity {
    /**
     * -1 means unresolved. resolveGameId fills it in, onResume ends the page for any value of zero
     * or below, and onNewIntent replaces it only with a different id above -1.
     */
    public int gameId = -1;
    /**
     * Holds the single in-flight fetch. startRefreshTask creates a task only while this is null,
     * and both onDestroy and onNewIntent cancel it and set it back to null.
     */
    public GameFetchTask refreshTask = null;

    public ViewPager pager;
    private TabPageIndicator tabIndicator;
    public TabPagerAdapter pagerAdapter;
    private View lineSeparator;

    /**
     * Replaced in place by resetTabs (clear, then addAll), so the final reference never changes.
     * requestInitialFocus treats an entry's index in this list as its pager position.
     */
    public final List<TabEntry> tabs = new ArrayList<TabEntry>();
    /**
     * Null until restoreState parses saved JSON or onContentReady takes it from the service.
     * onNewIntent sets it to null when the game changes, and many methods skip their work while it
     * is null.
     */
    public GameData gameData;
    public TvSubscription account;

    private boolean needsTabRefresh = true;
    public boolean refreshEnabled = true;
    /**
     * Name of the tab to select once tabs exist. It can be set from the intent "tab" extra, saved
     * state or the retained FragmentNameHolder. resetTabs clears it only after sendSmsVia finds
     * the tab.
     */
    private String initialTab;
    /**
     * True between ACTION_DOWN and ACTION_UP of the keys listed in dispatchKeyEvent. rebindService
     * reports it.
     */
    private boolean volumeHeld;
    /**
     * Set only by getReferralMessage and never reset here. refreshLiveCounts returns it, and
     * createGameRenderer passes it to setForced.
     */
    private boolean spoilersOk;
    /**
     * Null means not yet checked. hasSlingPlayer stores the first result so the package lookup
     * runs once per activity instance.
     */
    private Boolean slingAvailable;
    private GameListAdapter cardDecorator;
    public boolean pageVisible;
    /**
     * Once true, requestInitialFocus and doRefresh stop trying to move focus.
     */
    private boolean focusRequested3;

    /**
     * Built without a sizeOf override, so each entry counts as 1 and at most 10 bitmaps are kept.
     * The image loader wraps this cache through LruBitmapCache, and isToastCooldownOver returns
     * it.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(10);
    private BatchingImageLoader imageLoader;
    /**
     * Last value of getApp().isSubscribed(), taken in doCreate. refresh compares against it to
     * force a fetch when the subscription changes.
     */
    private boolean subscribed;


    public GamePageActivity() {
        super("Game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the superclass throws ArrayIndexOutOfBoundsException while creating, this catch
        // starts a fresh instance that carries only the game id, then finishes this one. When no
        // id can be resolved, resolveGameId has already called finish and nothing is launched.
        try {
            super.onCreate(savedInstanceState);
        } catch (ArrayIndexOutOfBoundsException ea) {
            getLogger().log(Level.SEVERE, "handling restore index problem by re-launching fresh: " + ea);
            if (resolveGameId(savedInstanceState)) {
                Intent intent = new Intent(this, GamePageActivity.class);
                intent.putExtra("game", gameId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        // Restoring runs before the view and the id lookup. It can set gameData and initialTab
        // from the bundle, but only when the saved id agrees with the intent.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        this.setContentView(unnamed.LayoutResources.left_tabbed_right);

        // When resolveGameId fails, the activity is already finishing and the pager, adapter,
        // indicator and image loader are left unset.
        if (!resolveGameId(savedInstanceState)) return;

        getApp().setLastGameId(gameId);
        subscribed = getApp().isSubscribed();
        // The loader shares the activity's bitmapCache, so cached bitmaps are visible through
        // isToastCooldownOver too.
        imageLoader = new BatchingImageLoader(getApp().getRequestQueue(), new LruBitmapCache(bitmapCache));

        pager = (ViewPager) findViewById(ViewIds.pager);
        // Keeps pages up to the last selectable tab index alive on each side of the current one,
        // so tab fragments are not destroyed while swiping.
        pager.setOffscreenPageLimit(AbstractGamePageFragment.FragType.getLastSelectableIndex());

        this.pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(this.pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(ViewIds.indicator);
        tabIndicator.setViewPager(pager, 0);

        TabSelectListener listener = new TabSelectListener(this);
        // TabSelectListener receives page changes through the indicator, which is bound to the
        // pager starting at position 0.
        tabIndicator.setOnPageChangeListener(listener);

        if (getIntent() != null && getIntent().hasExtra("tab")) {
            initialTab = getIntent().getStringExtra("tab");
        }

        lineSeparator = findViewById(ViewIds.line_separator);
        if (lineSeparator != null){
            // Hidden until resetTabs has built the tabs and shows it again.
            lineSeparator.setVisibility(View.GONE);
        }

        // A launch from a notification is recorded as an "alert" event for this game.
        if(getIntent() != null && getIntent().getBooleanExtra("isNotification", Boolean.FALSE)){
            getLogger().info("game was notification: " + gameId);
            getApp().trackEvent("alert", "game", String.valueOf(gameId), 0L);
        }

        scheduleRefresh();

        account = getApp().getLocations().getCurrentLocation();
        cardDecorator = new GameListAdapter(this);

        // This runs after the intent and saved-state tab names are read, so a non-empty fragName
        // from a configuration change takes precedence over both. An empty name leaves initialTab
        // as it was.
        Object previousState = getLastCustomNonConfigurationInstance();
        if (previousState != null && previousState instanceof FragmentNameHolder) {
            FragmentNameHolder holder = (FragmentNameHolder) previousState;
            if (holder.fragName.length() > 0) {
                initialTab = holder.fragName;
            }
        }

        // The opening event always uses the GAME_MOBILE track, whatever the layout.
        // trackCurrentFragment records later tab changes.
        AbstractGamePageFragment.FragType fragType = AbstractGamePageFragment.FragType.GAME_MOBILE;
        getApp().trackEvent("game", fragType.getTrack(), String.valueOf(gameId), 0L);
    }

    /**
     * Only the value -1 triggers the fallbacks. Any other intent value, including 0, is kept as it
     * is. Example: the intent has no "game" extra, so the id is -1. The saved bundle lacks the
     * key, so getInt gives 0, which becomes -1. The app's last id is then used, and if that is
     * also 0 or less the activity finishes and false is returned.
     */
    private boolean resolveGameId(Bundle savedInstanceState) {
        gameId = getIntent().getIntExtra("game", -1);
        if (gameId == -1) {
            if (savedInstanceState != null) {
                gameId = savedInstanceState.getInt("game");
                if (gameId == 0) {
                    gameId = -1;
                }
            }
            if (gameId <= 0) {
                gameId = getApp().getLastGameId();
            }
            if (gameId <= 0) {
                getLogger().info("no id for game page. bailing to dash");
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * A fragment that is not a TabFragment makes the cast throw, and the Throwable handler logs
     * it. An unknown type number yields null from fromType and is skipped without an event.
     */
    public void trackCurrentFragment(BaseTabFragment frag) {
        try {
            if (frag != null) {
                int fragTypeNum = ((TabFragment) frag).getFragTypeNum();
                AbstractGamePageFragment.FragType curType = AbstractGamePageFragment.FragType.fromType(fragTypeNum);
                if(curType != null){
                    getApp().trackEvent("game", curType.getTrack(), String.valueOf(gameId), 0L);
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot track current frag: ", t);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // An id of zero or below sends the user home through finishWithError instead of
            // fetching.
            if (gameId <= 0) {
                getLogger().info("no id for game page. bailing to dash");
                finishWithError();
                return;
            }
            doRefresh();

            getApp().trackPageView("/game/" + gameId);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem resuming gameActivity: ", t);
        }
    }

    /**
     * Walks the tabs while counting pager positions, looking for a visible GAME_TABLET fragment.
     * If that fragment already has focus, the flag becomes true and the loop continues. If it does
     * not, it asks for focus and stops. The flag is then set again from hasContentFocus by
     * doRefresh.
     */
    private void requestInitialFocus() {
        //on TV, hand focus to the tablet game fragment if nothing has it yet
        if (!getApp().isGoogleTv() || focusRequested3) return;
        this.focusRequested3 = hasContentFocus();
        if (!this.focusRequested3) {
            AbstractGamePageFragment.FragType tabletType = AbstractGamePageFragment.FragType.GAME_TABLET;

            int pagerIndex = 0;
            for (TabEntry entry : tabs) {
                if (entry.fragType == tabletType) {
                    BaseTabFragment tabFrag = pagerAdapter.getFragment(pagerIndex);
                    if (tabFrag != null && tabFrag.isVisible()) {
                        this.focusRequested3 = tabFrag.hasFocus();
                        if (!this.focusRequested3) {
                            getLogger().info("init focus requesting focus for: " + tabFrag);
                            tabFrag.requestFocus();
                            break;
                        }
                    }
                }
                // Increments for every entry, not just matches, so it stays equal to the entry's
                // adapter position.
                ++pagerIndex;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // restoreState parses the "content" string back with new JSONObject, so
        // gameData.toString() must produce JSON that GameData's constructor accepts.
        outState.putInt("game", gameId);
        if (gameData != null) {
            outState.putString("content", gameData.toString());
        }

        // The current tab's name is saved so restoreState can set it as initialTab and reselect
        // it.
        String currentFrag = this.pagerAdapter.getCurrentFragName();
        if(currentFrag != null){
            outState.putString("tab", currentFrag);
        }
    }

    /**
     * Both doCreate and this method call restoreState, so a recreated activity can parse the saved
     * data and post WebViewRefreshTask twice.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            getLogger().info("restoring instance state");
            super.onRestoreInstanceState(savedInstanceState);
            restoreState(savedInstanceState);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // The local gameId hides the field. Saved data is used when the intent has no id
                // (-1) or the same id. Example: intent 42 and saved 17 only logs the override and
                // restores nothing, while intent -1 with saved 17 restores it.
                int id = savedInstanceState.getInt("game");
                int gameId = getIntent().getIntExtra("game", -1);
                if (gameId < 0 || gameId == id) {
                    String content = savedInstanceState.getString("content");
                    if (content != null) {
                        gameData = new GameData(new JSONObject(content), getApp());
                    }

                    String tab = savedInstanceState.getString("tab");
                    if (tab != null) {
                        initialTab = tab;
                    }

                    // WebViewRefreshTask runs 500 after this call on the activity's handler,
                    // giving the new views time to exist.
                    getHandler().postDelayed(new WebViewRefreshTask(this), 500);
                } else {
                    getLogger().info("intent game id: " + gameId + " overrides saved id: " + id);
                }
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The pending fetch is cancelled and released before super.onDestroy so it is not left
            // running for a destroyed page.
            if (refreshTask != null) {
                refreshTask.cancel(true);
                refreshTask = null;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        super.onDestroy();
    }

    /**
     * On the TV build this asks the app directly. Otherwise it requires, in order: a current
     * location with a device, a network connection, and a Wi-Fi SSID equal to the device's stored
     * Wi-Fi name. An exception after isNetworkConnected returned true falls through the catch and
     * returns true.
     */
    protected boolean isOnHomeNetwork() {
        boolean connected = false;
        if (getApp().isGoogleTv()) {
            return getApp().isHomeNetworkAvailable();
        }
        try {
            TvSubscription account = getApp().getLocations().getCurrentLocation();
            connected = account != null && account.hasDevice();
            if (!connected) {
                return connected;
            }

            connected = isNetworkConnected();
            if (connected) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) return false;
                String ssid = wifiInfo.getSSID();
                if (ssid == null || ssid.length() == 0) {
                    return false;
                }
                return ssid.equals(account.getDevice().getWifi());
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return connected;
    }

    @Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        try {
            // Request codes 78 and 291 share handling. Session info is cleared, refilled only when
            // a device exists and the home network is reached, and doRefresh runs even when the
            // service is null.
            switch (req) {
                case 78:
                case 291:
                    IService service = getService();
                    if (service != null) {
                        service.getSessionInfo().clear();
                        TvSubscription acount = getApp().getLocations().getCurrentLocation();
                        boolean connected = acount != null && acount.hasDevice();
                        if (connected) {
                            connected = isOnHomeNetwork();
                            if (connected) { //check if on home network now.
                                service.getSessionInfo().refresh();
                            }
                        }
                    }
                    doRefresh();
                    break;
                // Code 254 only logs the result code and every extra. A null extra value makes
                // toString throw, which ends the loop through the outer catch.
                case 254:
                    if (resultCode != RESULT_CANCELED) {
                        getLogger().info("channel change result: " + resultCode);
                    }
                    if (data != null) {
                        getLogger().info("channel change result info: ");
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            for (String key : bundle.keySet()) {
                                getLogger().info(key + ": " + bundle.get(key).toString());
                            }
                        }
                    }
                    break;
                default:
                    super.onActivityResult(req, resultCode, data);
                    break;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Returns true even if inflation fails, so the menu is still shown with whatever was
            // inflated.
            getSupportMenuInflater().inflate(ViewIdResources.checkin, menu);
            inflateRefreshMenu(menu);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Check-in is handled only once gameData is loaded. Before that the item falls to
            // super. The refresh item always forces a fetch.
            if (gameData != null && ViewIds.checkin_option == item.getItemId()) {
                this.isServiceRequested();
                return true;
            } else if (ViewIds.refresh_option == item.getItemId()) {
                this.refresh(true);
                return true;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An id above -1 that differs from the current one switches games. The old data is dropped
        // and the fetch cancelled so results for the previous game cannot be applied.
        final int id = intent.getIntExtra("game", -1);
        boolean sidebarInvalid = false;

        if (id > -1 && gameId != id) {
            sidebarInvalid = true;
            gameId = id;
            gameData = null;
            if (refreshTask != null) {
                refreshTask.cancel(true);
                refreshTask = null;
            }
        }

        // Uses gameId after any switch above, so both the event and clearTeam refer to the new
        // game.
        if(intent.getBooleanExtra("isNotification", Boolean.FALSE)){
            getApp().trackEvent("alert", "game", String.valueOf(gameId), 0L);

            IService service = getService();
            if (service != null) {
                service.clearTeam(gameId);
            }
        }

        // The tab is selected only if the adapter knows its name. Unknown names are ignored here
        // rather than kept in initialTab.
        final String incomingTab = intent.getStringExtra("tab");
        if (incomingTab != null) {
            int position = pagerAdapter.indexOfTab(incomingTab);
            if(position >= 0){
                selectTab(position);
            }
        }

        if(sidebarInvalid){
            refreshSidebar();
        }
    }

    /**
     * Does nothing while hidden or with id -1. A change in subscription state since the last
     * refresh turns force on. Loaded data is shown at once through refreshTabs before the new
     * fetch starts, and startRefreshTask runs whether or not data is loaded.
     */
    public void refresh(boolean force) {
        if (!isVisibleOnScreen() || gameId == -1) {
            return;
        }

        boolean canSubscribe = getApp().isSubscribed();
        if (subscribed != canSubscribe) {
            force = true;
            subscribed = canSubscribe;
        }
        if (refreshEnabled && gameData != null) {
            refreshTabs(false);
            // resetTabs clears initialTab once it finds the tab, so this call only retries a name
            // that it could not place.
            if (initialTab != null) {
                sendSmsVia(initialTab);
            }
        }
        startRefreshTask(force);
        refreshSidebar();
    }

    @Override
    public void doRefresh() {
        refresh(false);
        // On the TV build focus is handed out after each refresh until content has it. The flag is
        // then taken from hasContentFocus.
        if (getApp().isGoogleTv() && !focusRequested3) {
            requestInitialFocus();
            focusRequested3 = hasContentFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            // Only the hold state is tracked. The event always goes on to super.dispatchKeyEvent,
            // so these keys keep their normal effect.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_CTRL_LEFT:
                case KeyEvent.KEYCODE_CAPS_LOCK:
                    if (action == KeyEvent.ACTION_DOWN) {
                        volumeHeld = true;
                    } else if (action == KeyEvent.ACTION_UP) {
                        volumeHeld = false;
                    }
                    break;
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        updateFilterTitle();
    }

    private void startRefreshTask(boolean force) {
        try {
            // No fetch while hidden, destroyed or without a bound service.
            if (!isVisibleOnScreen() || isDestroyed()) {
                return;
            }
            IService service = getService();
            if (service == null) {
                return;
            }

            // lastToastTime is reset on every accepted request.
            lastToastTime = null;
            // A second request while one is running is dropped, along with its force flag.
            if (refreshTask == null) {
                refreshTask = new GameFetchTask(this, force);
                refreshTask.execute(gameId);
            } else {
                getLogger().warning("refresh ignored because one is ongoing...");
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onContentReady() {
        IService service = getService();
        if (service == null) {
            return;
        }

        if (isOnHomeNetwork()) {
            service.getSessionInfo().refresh();
        }
        try {
            if (this.gameData == null) {
                GameData data = service.getGameData(gameId);
                // A null result from the service leaves gameData null. doRefresh below still
                // starts a fetch.
                if (data != null) {
                    this.gameData = data;
                    refreshTabs(false);
                }
            }
            doRefresh();

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Problem: " + gameId, t);
            if (isVisibleOnScreen()) {
                // The error message is shown only while the page is on screen. Otherwise the
                // failure is only logged.
                showResultRes(StringResources.unable_to_update, StringResources.pls_try_again_later);
            }
        }

        try {
            if (this.getIntent() != null && this.getIntent().getBooleanExtra("isNotification", Boolean.FALSE)) {
                service.clearTeam(gameId);
            }
            // A "share_type" extra on the launching intent opens sharing straight away.
            // getSmsLinkText returns early while gameData is still null.
            if (getIntent() != null && getIntent().hasExtra("share_type")) {
                getSmsLinkText();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    public void updateTabsIfLoaded(boolean disableCache) {
        // Rebuilding needs a resolved id, a live activity and loaded data. Any missing one makes
        // this a no-op.
        if (gameId <= -1 || isDestroyed() || gameData == null) return;
        refreshTabs(disableCache);
    }

    public void finishWithError() {
        try {
            // A failure in launchHome is logged and does not prevent finish.
            launchHome(false);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        finish();
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public int waitForService() {
        // Returns the tab indicator view's id.
        return tabIndicator.getId();
    }

    public LruCache<String, Bitmap> isToastCooldownOver() {
        return bitmapCache;
    }

    private void selectTab(int pos) {
        if (!isDestroyed()) {
            try {
                pager.setCurrentItem(pos);
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    /**
     * Synchronized so two rebuilds cannot interleave their edits to tabs. The first tab depends on
     * the layout (GAME_TABLET or GAME_MOBILE), and the status tabs follow. Any failure is logged
     * and leaves the previous tabs in place.
     */
    private synchronized void resetTabs() {

        try {
            if (isDestroyed()) return;
            List<TabEntry> templist = new ArrayList<TabEntry>();
            if (getApp().isTabletLayout((Activity) this)) {
                templist.add(new TabEntry(this, AbstractGamePageFragment.FragType.GAME_TABLET));
            } else {
                templist.add(new TabEntry(this, AbstractGamePageFragment.FragType.GAME_MOBILE));
                if(gameData != null){
                    gameData.hasFantasyPlayers();
                }
            }

            templist.addAll(buildStatusTabs());

            // Duplicates are removed only when the list exceeds the selectable count. Equality is
            // TabEntry's equals.
            if (templist.size() > AbstractGamePageFragment.FragType.getSelectableCount()) {
                final ArrayList<TabEntry> visited = new ArrayList<TabEntry>();
                int index = 0;
                // Iterates over a copy while removing from templist. index advances only for kept
                // entries, so it follows the shrinking list. Example: [A,B,A,C] removes index 2,
                // giving [A,B,C].
                for (TabEntry entry : new ArrayList<TabEntry>(templist)) {
                    if (visited.contains(entry)) {
                        templist.remove(index);
                        getLogger().severe("removing tab: " + entry + " which is dup");
                    } else {
                        visited.add(entry);
                        ++index;
                    }
                }

                // The list is logged if it is still too long but is used as it is.
                if (templist.size() > AbstractGamePageFragment.FragType.getSelectableCount()) {
                    getLogger().log(Level.SEVERE, "Loading too many fragments");
                }
            }

            tabs.clear();
            tabs.addAll(templist);

            // The adapter and the indicator are both told after tabs is replaced, so the pager
            // pages and the tab titles agree.
            pagerAdapter.notifyDataSetChanged();
            tabIndicator.notifyDataSetChanged();

            if (lineSeparator != null) {
                lineSeparator.setVisibility(View.VISIBLE);
            }

            if (initialTab != null) {
                // initialTab is kept when the name is not among the new tabs, so a later rebuild
                // can still select it.
                if (sendSmsVia(initialTab) >= 0) {
                    initialTab = null;
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot reset game tabs: ", t);
        }
    }

    /**
     * Moves the pager to the tab with this name. Returns its position, or the negative index when
     * the name is unknown, in which case the pager is left where it is.
     */
    public int sendSmsVia(String initialTab) {
        int position = pagerAdapter.indexOfTab(initialTab);
        if(position >= 0){
            pager.setCurrentItem(position);
        }
        return position;
    }

    /**
     * Example: UPCOMING with a preview resource gives PREVIEW, then the stats and dynamic tabs,
     * and no GRAPH. COMPLETED adds RECAP first and GRAPH last. Any other status gets the stats and
     * dynamic tabs plus GRAPH. With no data the list is empty.
     */
    private List<TabEntry> buildStatusTabs() {
        final ArrayList<TabEntry> tabs = new ArrayList<TabEntry>();
        if (gameData != null) {
            final GAME_STATUS status = gameData.getStatus();

            switch (status) {
                case UPCOMING:
                    if (gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.PREVIEW).size() > 0) {
                        tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.PREVIEW));
                    }
                    break;

                case COMPLETED:
                    if (gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.RECAP).size() > 0) {
                        tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.RECAP));
                    }
                    break;
            }

            addStatsTabs(tabs);

            if(status != GAME_STATUS.UPCOMING){
                tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.GRAPH));
            }
        }

        return tabs;
    }

    /**
     * At most one STATS tab is added, when either STATS or SUMMARY resources exist; getTabTitle
     * makes the same STATS-then-SUMMARY choice for its URL.
     */
    private void addStatsTabs(ArrayList<TabEntry> tabs) {
        if (gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.STATS).size() > 0) {
            tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.STATS));
        }
        else if(gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.SUMMARY).size() > 0){
            tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.STATS));
        }

        // Each DYN_TAB resource gets its own DYNAMIC tab with an upper-cased label and an index
        // counting from 0. getTabTitle uses that index to pick the same resource again.
        int dynamicTabNum = 0;
        for(OnlineResource resource : gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.DYN_TAB)){
            tabs.add(new TabEntry(this, AbstractGamePageFragment.FragType.DYNAMIC, resource.getLabel().toUpperCase(), dynamicTabNum++));
        }
    }

    public boolean rebindService() {
        // Returns whether one of the keys tracked in dispatchKeyEvent is held down.
        return volumeHeld;
    }

    protected void isServiceRequested() {
        try {
            // A signed-in user goes straight to sharing. Otherwise account settings open with code
            // 3256, which onActivityResult passes to its default branch.
            if (getApp().isLoggedIn()) {
                this.getSmsLinkText();
            } else {
                launchAccountSettingsFor(SOURCE.SOURCE_GAME_PAGE_THUUZES, 3256);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    public void getSmsLinkText() {
        try {
            if (gameData == null) {
                getLogger().warning("cannot launch sharing because content not filled yet.");
                return;
            }
            // The game title and web URL become the share title and message.
            final String title = gameData.getGameTitle();
            final String message = gameData.getWebUrl();
            shareGame(SHARE_TYPE.SHARE_TYPE_GAME, gameId, title, message);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    public void getReferralMessage() {
        // Turns spoilersOk on and redraws loaded tabs, so renderers built afterwards get
        // setForced(true).
        getLogger().info("setSpoilersOk");
        this.spoilersOk = true;
        updateTabsIfLoaded(false);
    }

    public boolean refreshLiveCounts() {
        return spoilersOk;
    }

    @Override
    public long getRefreshInterval() {
        // Example: with no data, a game in progress, or a tablet layout without slow refresh
        // preferred, the result is 60000. An upcoming game gives 300000. Any other loaded game
        // keeps 43200000, which is 720 times 60000.
        long refreshInterval = 43200000L;
        if (gameData == null || gameData.isInProgress() || isTabletLive()) {
            refreshInterval = 60000L;
        } else if (gameData.isUpcoming()) {
            refreshInterval = 300000L;
        }
        return refreshInterval;
    }

    private boolean isTabletLive() {
        // True only on the tablet layout when slow refresh is not preferred.
        return getApp().isTabletLayout((Activity) this) && !getApp().isSlowRefreshPreferred();
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    private void updateFilterTitle() {
        try {
            if(this.gameData != null){
                setTitle(gameData.getGameTitle());
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Error setting filter title: ", t);
        }
    }

    @Override
    public Class<? extends AbstractActivity> getParentActivityClass() {
        return GuideActivity.class;
    }

    public GameCellHolder createItemHolder(View item, Integer currentGameId) {
        // The superclass builds the holder. The game renderer binds only when both data and holder
        // exist, and on the TV build the item's padding is zeroed. cardDecorator binds whenever
        // data exists, even if the holder is null.
        GameCellHolder holder = (GameCellHolder) super.renderGameView2(item, currentGameId, getImageLoader());
        try {
            if (gameData != null && holder != null) {
                gameData.createRenderer(this).bindCell(holder, item, gameData);

                if (getApp().isGoogleTv()) {
                    item.setPadding(0, 0, 0, 0);
                    item.requestLayout();
                }
            }

            if(gameData != null){
                cardDecorator.bindCell(this, holder, gameData);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return holder;
    }

    @Override
    public GameCellRenderer createGameRenderer(GameData game) {
        GameCellRenderer gameRenderer = super.createGameRenderer(game);
        // Highlighting is turned off for this page, and forcing follows spoilersOk.
        gameRenderer.setHighlightAllowed(false);

        gameRenderer.setForced(refreshLiveCounts());
        return gameRenderer;
    }

    public int startLiveCountTask() {
        return gameId;
    }

    public boolean canPlayOnNetwork() {
        // True only on the home network with a service whose session info is non-empty.
        boolean enabled = false;
        if (isOnHomeNetwork()) {
            IService service = getService();
            enabled = service != null && !service.getSessionInfo().isEmpty();
        }
        return enabled;
    }

    public boolean isChannelAvailable(WatchRecord broadcast) {
        // No service gives false. An empty session channel list counts as available. Otherwise any
        // one of the broadcast's channels found in the session list is enough. Example: session
        // has {A,B} and broadcast lists [C,B], giving true.
        boolean available = false;
        IService service = getService();
        if (service == null) {
            return available;
        }
        ChannelList connectedList = service.getSessionInfo();
        available = connectedList.isEmpty();
        if (available) {
            return available;
        }

        for (String channel : broadcast.getChannelList()) {
            if (connectedList.hasChannel(channel)) {
                available = true;
                break;
            }
        }
        return available;
    }

    private void refreshTabs(boolean disableCache) {
        // The title is updated even while hidden. Tabs are rebuilt and the current tab refreshed
        // only when on screen.
        try {
            updateFilterTitle();
            if (isVisibleOnScreen()) {
                resetTabs();
                pagerAdapter.refreshCurrent(disableCache);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }


    /**
     * Returns the URL the tab for this type should load, not display text. Without data, or when
     * fromType yields null and the switch throws, the result is null. PREVIEW, RECAP or STATS with
     * no matching resource give "" from buildResourceUrl.
     */
    public String getTabTitle(int fragType, TabEntry entry) {
        String url = null;
        try {
            if (this.gameData != null) {
                final AbstractGamePageFragment.FragType type = AbstractGamePageFragment.FragType.fromType(fragType);
                switch (type) {
                    case DYNAMIC:
                        List<OnlineResource> customList = gameData.getOnlineResourcesByType(getApp(), ONLINE_RESOURCE_CATEGORY_TYPE.DYN_TAB);
                        int listSize = customList.size();
                        if(listSize > 0){
                            OnlineResource defaultOne = customList.get(0);
                            // An entry index within range picks its own resource, and anything
                            // else uses the first. Example: two resources and dynamicResNum 3
                            // gives resource 0.
                            OnlineResource chosen = (entry != null && listSize > entry.dynamicResNum) ? customList.get(entry.dynamicResNum) : defaultOne;
                            url = buildResourceUrl(chosen);

                        } else {
                            getLogger().severe("unexpected game page tab: " + type);
                        }
                        break;

                    case PREVIEW:
                        customList = gameData.getOnlineResourcesByType(getApp(),
                                ONLINE_RESOURCE_CATEGORY_TYPE.PREVIEW);
                        OnlineResource res = customList.size() > 0 ? customList.get(0) : null;
                        url = buildResourceUrl(res);
                        break;

                    case RECAP:
                        customList = gameData.getOnlineResourcesByType(getApp(),
                                ONLINE_RESOURCE_CATEGORY_TYPE.RECAP);
                        res = customList.size() > 0 ? customList.get(0) : null;
                        url = buildResourceUrl(res);
                        break;

                    case STATS:
                        customList = gameData.getOnlineResourcesByType(getApp(),
                                ONLINE_RESOURCE_CATEGORY_TYPE.STATS);
                        if(customList.size() > 0){
                            res = customList.get(0);
                        } else {
                            customList = gameData.getOnlineResourcesByType(getApp(),
                                    ONLINE_RESOURCE_CATEGORY_TYPE.SUMMARY);
                            res = customList.size() > 0 ? customList.get(0) : null;
                        }
                        url = buildResourceUrl(res);
                        break;

                    case GRAPH:
                        // The graph URL is built from the game id and whether the favorite teams
                        // include the away or the home team.
                        TreeSet<Integer> favoriteTeamIds = getApp().getFavoriteTeamIds();
                        boolean containsAway = gameData.containsAwayTeam(favoriteTeamIds);
                        boolean containsHome = gameData.containsHomeTeam(favoriteTeamIds);
                        url = getGraphUrl(gameData.getId(), containsAway, containsHome);
                        break;

                    default:
                        getLogger().severe("unexpected game page tab: " + type);
                        break;
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }

        return url;
    }

    /**
     * Null gives "". A leading '/' is replaced by ServerChoice.webUrl, so "/games/5" becomes
     * webUrl followed by "games/5". The query string from buildQueryParams is then appended. An
     * empty URL makes charAt(0) throw, which getTabTitle's handler logs.
     */
    private String buildResourceUrl(OnlineResource resource){
        if(resource == null) return "";
        StringBuilder urlStr = new StringBuilder(resource.getUrl());
        if(urlStr.charAt(0) == '/'){
            urlStr = urlStr.deleteCharAt(0);
            urlStr.insert(0, ServerChoice.webUrl);
        }
        urlStr.append(buildQueryParams(urlStr.toString()));
        return urlStr.toString();
    }

    public GameData getGameDataValue() {
        return gameData;
    }

    @Override
    public BaseTabFragment getSidebar() {
        // Returns the fragment on the pager's current page.
        final Integer position = this.pager.getCurrentItem();
        return pagerAdapter.getFragment(position);
    }

    public boolean isNeedsTabRefresh() {
        return needsTabRefresh;
    }

    public void setTabsRefreshFlag(boolean needsTabRefresh) {
        this.needsTabRefresh = needsTabRefresh;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new FragmentNameHolder(this);
    }

    public Intent findSlingPlayerIntent() {
        // Tries three player URIs in a fixed order on one reused intent and returns it for the
        // first that an installed activity can handle. The partner extra stays on the intent for
        // every attempt. It returns null when no package manager is available, none resolves, or
        // an error occurs.
        try {
            PackageManager mgr = getPackageManager();
            if (mgr == null) return null;

            boolean foundSling = false;
            Intent sling = new Intent(Intent.ACTION_VIEW);
            String slingTag = "spm://com.sling.slingPlayer";

            //check phone app first
            sling.setData(Uri.parse(slingTag));
            sling.putExtra("sling-partner", "examplepartner");
            foundSling = sling.resolveActivity(mgr) != null;

            //then tablet app
            if (!foundSling) {
                slingTag = "spm://com.slingmedia.slingPlayerTablet";
                sling.setData(Uri.parse(slingTag));
                foundSling = sling.resolveActivity(mgr) != null;
            }

            //then kindle app
            if (!foundSling) {
                slingTag = "spm://com.slingmedia.slingPlayerKindle";
                sling.setData(Uri.parse(slingTag));
                foundSling = sling.resolveActivity(mgr) != null;
            }

            if (foundSling) {
                return sling;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return null;
    }

    public boolean hasSlingPlayer() {
        // Only the first call does the package lookup. Later calls reuse slingAvailable for the
        // life of this instance.
        boolean possible = false;
        try {
            if (slingAvailable == null) {
                slingAvailable = findSlingPlayerIntent() != null;
            }

            possible = slingAvailable;
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return possible;
    }

    @Override
    public BatchingImageLoader getImageLoader() {
        return this.imageLoader;
    }
}
